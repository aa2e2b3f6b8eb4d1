/*
 * Drives a LimitedTextEditor inside a real SWT shell. The first test checks that edits to its Text
 * widget go through a check registered with a DialogController, and the second checks that setText
 * and focus change the widget as expected. The display and shell are created once for the class
 * and disposed after all tests, so both tests share one shell.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TextFieldTest {
	private static Display display;
	private static Shell shell;

	@BeforeAll
	static void start() {
		display = UiThread.createDisplay("TextFieldTest");
		shell = new Shell(display);
		shell.open();
	}

	@AfterAll
	static void stop() {
		display.dispose();
	}

	/**
	 * Calls readAndDispatch until it reports no more queued work and never sleeps, so listeners
	 * fired by setText run before the assertions read their effects.
	 */
	private static void pump() {
		while (display.readAndDispatch()) {
		}
	}

	@Test
	void typingIsCheckedByTheDialogAndEmptyFieldIsReported() {
		List<String> messages = new ArrayList<>();
		List<Boolean> okStates = new ArrayList<>();
		// Records each message and OK state in call order; the assertions read only the last
		// entry, so earlier notifications do not matter.
		DialogController controller = new DialogController(shell) {
			@Override
			protected void showMessage(String message, boolean enableOk) {
				messages.add(message);
				okStates.add(enableOk);
			}
		};
		LimitedTextEditor field = LimitedTextEditor.create("File Name Pattern", shell);
		// The check throws CancelException for an empty value. The test expects its text to reach
		// showMessage with OK disabled, and a null message with OK enabled otherwise.
		controller.getRegistrar().registerCheckingEditor(field, editor -> {
			if (field.getValue().isEmpty())
				throw new CancelException("Please enter a pattern.");
		});
		controller.setNotifyEnabled(true);

		Text text = field.getEditorText();
		text.setText("*.txt");
		pump();
		assertNull(messages.get(messages.size() - 1));
		assertTrue(okStates.get(okStates.size() - 1));

		text.setText("");
		pump();
		assertEquals("Please enter a pattern.", messages.get(messages.size() - 1));
		assertEquals(Boolean.FALSE, okStates.get(okStates.size() - 1));
	}

	@Test
	void setTextFillsTheFieldAndFocusSelectsIt() {
		LimitedTextEditor field = LimitedTextEditor.create("Name", shell);
		field.setText("readme.txt");
		assertEquals("readme.txt", field.getEditorText().getText());
		// Null is expected to leave an empty widget rather than fail.
		field.setText(null);
		assertEquals("", field.getEditorText().getText());

		field.setText("abc");
		field.getEditorText().setSelection(1);
		// The caret sits at 1, and focus is expected to select the whole text, 0 to 3 for "abc".
		field.focus();
		assertEquals(new Point(0, 3), field.getEditorText().getSelection());
	}
}
