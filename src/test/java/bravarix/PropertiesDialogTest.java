/*
 * Tests PropertiesDialog placed in a plain shell and backed by a VmOptions file in a JUnit
 * temporary folder. Widgets are found by walking the control tree, user actions are simulated by
 * sending Selection events directly, and results are checked both in the table and in what saveTo
 * writes back into the options. Each UI test creates and disposes its own display and constructs
 * CopyFullProp before building the page. One test loads a saved font size through VmOptionsFile
 * without any UI.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.sc.application.ApplicationPaths;
import com.miratra.sc.application.VmOptionsFile;

class PropertiesDialogTest {
	private static final String KEY = "copyID.copyFull";

	@TempDir
	Path dir;

	/**
	 * Collects the tree in pre-order, each control before its children, and returns the same list
	 * it was given.
	 */
	private static List<Control> controls(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				controls(child, out);
		return out;
	}

	/**
	 * A null text matches any control of the type; otherwise only a Button whose label, with
	 * mnemonic ampersands removed, equals text, so "&Edit" matches "Edit". Throws
	 * NoSuchElementException when nothing matches.
	 */
	private static <T extends Control> T find(Control root, Class<T> type, String text) {
		return type.cast(controls(root, new ArrayList<>()).stream()
				.filter(c -> type.isInstance(c) && (text == null || c instanceof Button && ((Button) c).getText().replace("&", "").equals(text)))
				.findFirst().orElseThrow());
	}

	/**
	 * Blocks in display.sleep until the next event instead of polling, and fails the test if the
	 * condition is still false after 5 seconds.
	 */
	private static void waitFor(Display display, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				display.sleep();
		assertTrue(condition.getAsBoolean());
	}

	private static void click(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * setSelection alone sends no event, so a Selection event is sent to make the page react as it
	 * would to a click.
	 */
	private static void selectRow(Table table) {
		table.setSelection(0);
		table.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Picks the first visible, undisposed shell other than the page, which is the editor or
	 * confirmation dialog just opened.
	 */
	private static Shell dialogShell(Display display, Shell page) {
		for (Shell shell : display.getShells())
			if (shell != page && !shell.isDisposed() && shell.isVisible())
				return shell;
		throw new AssertionError("no dialog");
	}

	@Test
	void foundPropertyIsEditedAndSaved() {
		Display display = UiThread.createDisplay("PropertiesDialogTest");
		try {
			new CopyFullProp();
			Shell shell = new Shell(display);
			PropertiesDialog page = new PropertiesDialog(500, new ShellTracker().bindShell(shell));
			page.createControl(shell);
			VmOptions options = new VmOptions(dir.resolve("bravarix.properties"));
			page.loadFrom(options);
			shell.open();
			Table table = find(shell, Table.class, null);
			assertEquals(0, table.getItemCount());

			// Typing part of the key in lowercase fills the table later, so the test waits for the
			// single matching row.
			find(shell, Text.class, null).setText("copyfull");
			waitFor(display, () -> table.getItemCount() == 1);
			assertEquals(KEY, table.getItem(0).getText(0));
			selectRow(table);
			click(find(shell, Button.class, "Edit"));
			Shell editor = dialogShell(display, shell);
			Button yes = find(editor, Button.class, "true");
			// Both radio buttons are set, because a programmatic setSelection on one does not
			// clear the other.
			yes.setSelection(true);
			find(editor, Button.class, "false").setSelection(false);
			// The affirmation button closes the editor and the new value shows in the second
			// column.
			click(find(editor, Button.class, Messages.getAffirmationText().replace("&", "")));
			assertTrue(editor.isDisposed());
			assertEquals("true", table.getItem(0).getText(1));

			BooleanFlag changes = new BooleanFlag();
			BooleanFlag restart = new BooleanFlag();
			// The flags report that something changed and that this key needs no restart; the
			// finally block clears the system property named KEY so the value does not carry into
			// other tests.
			page.saveTo(options, changes, restart);
			assertEquals("true", options.get(KEY));
			assertTrue(changes.isSet());
			assertFalse(restart.isSet());
			assertTrue(new CopyFullProp().getValue());
		} finally {
			System.clearProperty(KEY);
			display.dispose();
		}
	}

	@Test
	void savedFontSizeIsLoadedAsSaved() throws Exception {
		Files.writeString(dir.resolve("bravarix.properties"), "monospaceFont.size=14\n");
		try {
			// ApplicationPaths gets the temporary folder for all three of its directories, so the
			// file written above is the one loaded.
			VmOptions options = new VmOptionsFile(ApplicationPaths.create(dir, dir, dir), "bravarix.properties", "local.properties").load();
			assertEquals("14", options.get("monospaceFont.size"));
		} finally {
			System.clearProperty("monospaceFont.size");
		}
	}

	@Test
	void modifiedPropertyIsResetToItsDefault() {
		Display display = UiThread.createDisplay("PropertiesDialogTest");
		try {
			new CopyFullProp();
			Shell shell = new Shell(display);
			PropertiesDialog page = new PropertiesDialog(500, new ShellTracker().bindShell(shell));
			page.createControl(shell);
			VmOptions options = new VmOptions(dir.resolve("bravarix.properties"));
			// A stored value makes the key appear with no search text, so the table starts with
			// one row.
			options.put(KEY, "true");
			page.loadFrom(options);
			shell.open();
			Table table = find(shell, Table.class, null);
			assertEquals(1, table.getItemCount());

			selectRow(table);
			click(find(shell, Button.class, "Reset"));
			// The first Reset opens a confirmation dialog whose own Reset button performs it; the
			// row then vanishes and saveTo drops the key from the options.
			click(find(dialogShell(display, shell), Button.class, "Reset"));
			assertEquals(0, table.getItemCount());

			BooleanFlag changes = new BooleanFlag();
			page.saveTo(options, changes, new BooleanFlag());
			assertNull(options.get(KEY));
		} finally {
			display.dispose();
		}
	}

	@Test
	void selectedKeyIsCopied() {
		Display display = UiThread.createDisplay("PropertiesDialogTest");
		try {
			new CopyFullProp();
			Shell shell = new Shell(display);
			PropertiesDialog page = new PropertiesDialog(500, new ShellTracker().bindShell(shell));
			page.createControl(shell);
			VmOptions options = new VmOptions(dir.resolve("bravarix.properties"));
			options.put(KEY, "true");
			page.loadFrom(options);
			shell.open();
			selectRow(find(shell, Table.class, null));
			click(find(shell, Button.class, "Copy Key"));
			// Reads the clipboard back through a separate Clipboard, disposed after use.
			Clipboard clipboard = new Clipboard(display);
			assertEquals(KEY, clipboard.getContents(TextTransfer.getInstance()));
			clipboard.dispose();
		} finally {
			display.dispose();
		}
	}
}
