/*
 * Checks the path-completion popup of FileChooserEditor: typing a separator after a folder path
 * lists that folder's entries, and Enter takes the chosen entry into the text. The display, shell
 * and action context are created once for the class; key simulates keystrokes by notifying the
 * Text's listeners directly, and popupList finds the proposal list in a visible child shell.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PathFieldTest {
	private static Display display;
	private static Shell shell;
	private static ActionContext context;

	@TempDir
	Path dir;

	@BeforeAll
	static void start() {
		display = UiThread.createDisplay("PathFieldTest");
		shell = new Shell(display);
		shell.open();
		context = new ShellTracker().bindShell(shell);
	}

	@AfterAll
	static void stop() {
		display.dispose();
	}

	/**
	 * Events carry keyCode, character and doit set to true, and go straight to the widget's
	 * listeners, not through the OS.
	 */
	private static void key(Text text, int type, int keyCode, char character) {
		Event event = new Event();
		event.keyCode = keyCode;
		event.character = character;
		event.doit = true;
		text.notifyListeners(type, event);
	}

	/**
	 * Looks only at direct children of visible, undisposed child shells; null means no popup is
	 * showing.
	 */
	private static org.eclipse.swt.widgets.List popupList() {
		for (Shell s : shell.getShells())
			if (!s.isDisposed() && s.isVisible())
				for (Control c : s.getChildren())
					if (c instanceof org.eclipse.swt.widgets.List)
						return (org.eclipse.swt.widgets.List) c;
		return null;
	}

	@Test
	void typingASeparatorProposesTheFolderEntriesAndEnterTakesTheChosenOne() throws Exception {
		Files.createDirectories(dir.resolve("alpha"));
		Files.createDirectories(dir.resolve("beta"));
		Files.writeString(dir.resolve("notes.txt"), "x");
		// The real path resolves links in the temporary folder, and the trailing separator is the
		// state that brings up proposals.
		String base = dir.toRealPath().toString() + File.separator;

		FileChooserEditor field = FileChooserEditor.create("Repository", true, "Select the root directory.", context, shell);
		Text text = ((LimitedTextEditor) field.getEditor()).getEditorText();
		text.setText(base);
		text.setSelection(base.length());
		// A KeyUp of '/' on text that already ends with the separator opens the popup.
		key(text, SWT.KeyUp, '/', '/');

		org.eclipse.swt.widgets.List list = popupList();
		assertNotNull(list);
		List<String> proposals = Arrays.asList(list.getItems());
		// The file comes first, then the folders in brackets.
		assertEquals(List.of("notes.txt", "[alpha]", "[beta]"), proposals);

		// Index 1 is [alpha]; after one ARROW_DOWN, Enter is expected to take beta.
		list.setSelection(1);
		key(text, SWT.KeyDown, SWT.ARROW_DOWN, '\0');
		key(text, SWT.KeyDown, SWT.CR, '\r');
		// Taking a folder appends its name and a separator, closes the popup, and getPath resolves
		// to that folder.
		assertEquals(base + "beta" + File.separator, text.getText());
		assertNull(popupList());
		assertEquals(dir.toRealPath().resolve("beta"), field.getPath());
	}
}
