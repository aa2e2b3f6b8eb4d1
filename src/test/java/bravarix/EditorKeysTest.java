/*
 * Tests the key bindings that TextAction.registerAll puts on a SpacedStyledText: Home, Enter
 * indent, line duplicate and delete, Tab on a selection, and the read-only case. Each test gets a
 * fresh shell and editor. Keys are delivered as synthetic events, not real keyboard input.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EditorKeysTest {
	private Shell shell;
	private SpacedStyledText text;

	@BeforeEach
	void createEditor() {
		shell = new Shell(Display.getDefault());
		text = new SpacedStyledText(shell, SWT.MULTI);
		text.getContent().setText("");
		TextAction.registerAll(text, new EditorSettings(ConfigSection.createRoot()));
	}

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	/**
	 * Fires a key event of type ST_VERIFY_KEY at the text with doit set to true, so the listeners
	 * registered for that event type handle it as a key press.
	 */
	private void press(int keyCode, int stateMask) {
		Event event = new Event();
		event.keyCode = keyCode;
		event.stateMask = stateMask;
		event.doit = true;
		text.notifyListeners(ST_VERIFY_KEY, event);
	}

	private static final int ST_VERIFY_KEY = 3005;

	@Test
	void homeGoesToFirstNonBlankThenLineStart() {
		// Offset 9 is the end of "    abc", whose line starts at 2. The first Home stops at 6,
		// after the four blanks; the second goes to the line start at 2.
		text.setText("x\n    abc");
		text.setCaretOffset(9);
		press(SWT.HOME, 0);
		assertEquals(6, text.getCaretOffset());
		press(SWT.HOME, 0);
		assertEquals(2, text.getCaretOffset());
	}

	@Test
	void enterKeepsTheIndent() {
		text.setText("\tfoo");
		text.setCaretOffset(4);
		press(SWT.CR, 0);
		// The new line copies the tab indent of "\tfoo", and the caret ends after that tab, at the
		// end of the text.
		assertEquals("\tfoo" + text.getLineDelimiter() + "\t", text.getText());
		assertEquals(text.getCharCount(), text.getCaretOffset());
	}

	@Test
	void duplicateAndDeleteLine() {
		text.setText("a\nb");
		text.setCaretOffset(0);
		// MOD1+d duplicates the caret's line, and MOD1+y then deletes the line at offset 0.
		press('d', SWT.MOD1);
		assertEquals("a\na\nb", text.getText());
		text.setCaretOffset(0);
		press('y', SWT.MOD1);
		assertEquals("a\nb", text.getText());
	}

	@Test
	void tabIndentsEverySelectedLine() {
		text.setText("a\nb\nc");
		// Selection 0..3 covers "a\nb", so lines a and b get a tab and line c is untouched.
		text.setSelection(0, 3);
		press(SWT.TAB, 0);
		assertEquals("\ta\n\tb\nc", text.getText());
	}

	@Test
	void readOnlyTextIgnoresEditingKeys() {
		text.setText("a");
		// With editing switched off, MOD1+d must leave the text unchanged.
		text.setEditable(false);
		press('d', SWT.MOD1);
		assertEquals("a", text.getText());
	}
}
