/*
 * Tests the find and replace dialogs of FindAction and FindReplaceAction on a StyledText holding
 * "one two\nthree two\nfour". The display, shell and context are static and shared by all tests.
 * Each test gets a new text wrapped in a LineTextStore and a DiffGroup, in which only getTextPane
 * and isDisposed do any work. Dialogs are found among the shell's child shells by a button or
 * label text, and are driven by firing selection events. Results are checked as selection ranges:
 * "two" lies at 4..7 and at 14..17.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FindReplaceTest {
	private static Display display;
	private static Shell shell;
	private static ActionContext context;
	private StyledText styledText;
	private DiffGroup group;
	private EditorSettings settings;

	@BeforeAll
	static void start() {
		display = UiThread.createDisplay("FindReplaceTest");
		shell = new Shell(display);
		shell.open();
		context = new ShellTracker().bindShell(shell);
	}

	@AfterAll
	static void stop() {
		display.dispose();
	}

	@BeforeEach
	void createView() {
		styledText = new StyledText(shell, SWT.MULTI);
		styledText.setText("one two\nthree two\nfour");
		// Only scrollTo does anything here; refresh is empty and getView returns null.
		final LineTextStore pane = new LineTextStore(styledText) {
			@Override
			public SelectionMode getView() {
				return null;
			}

			@Override
			protected void scrollTo(int topPixel) {
				styledText.setTopPixel(topPixel);
			}

			@Override
			protected void refresh() {
			}
		};
		group = new DiffGroup() {
			public void setModel(DiffSettings model) {
			}

			public void redrawLine(int lineNr) {
			}

			public void selectLine(int lineNr) {
			}

			public void setEditable(boolean editable) {
			}

			public void setMode(int mode) {
			}

			public void setLevel(int level) {
			}

			public void setEnabled(boolean enabled) {
			}

			public TextEditorPane getTextPane() {
				return pane;
			}

			public void addListener(DiffGroupListener listener) {
			}

			public boolean isDisposed() {
				return styledText.isDisposed();
			}
		};
		settings = new EditorSettings(ConfigSection.createRoot());
	}

	@AfterEach
	void closeDialogs() {
		// Every dialog shell and the text are disposed after each test, so the next test finds
		// only its own dialogs; the shared shell stays open.
		for (Shell s : shell.getShells())
			s.dispose();
		styledText.dispose();
	}

	/**
	 * Waits up to 10 seconds; it does not fail on timeout, so callers assert afterwards.
	 */
	private static void pumpUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Monitor2.sleep(0.01);
		}
	}

	private static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, out);
	}

	private static List<Control> controls(Shell dialog) {
		List<Control> all = new ArrayList<>();
		collect(dialog, all);
		return all;
	}

	/**
	 * Matches the button text exactly; returns null when no such button exists.
	 */
	private static Button button(Shell dialog, String text) {
		for (Control c : controls(dialog))
			if (c instanceof Button && text.equals(((Button) c).getText()))
				return (Button) c;
		return null;
	}

	/**
	 * Returns the first visible child shell that has a button with exactly this text, or a label
	 * containing it.
	 */
	private static Shell dialogWith(String buttonOrLabel) {
		for (Shell s : shell.getShells()) {
			if (s.isDisposed() || !s.isVisible())
				continue;
			for (Control c : controls(s)) {
				if (c instanceof Button && buttonOrLabel.equals(((Button) c).getText()))
					return s;
				if (c instanceof Label && ((Label) c).getText().contains(buttonOrLabel))
					return s;
			}
		}
		return null;
	}

	private static void click(Button b) {
		b.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Runs the action and finds its dialog by the find-forward button. The needle goes into the
	 * first Text, the search field.
	 */
	private Shell openFind(FindAction action, String needle) {
		action.run();
		Shell dialog = dialogWith(FindReplaceStrings.getFindForwardLabel());
		assertNotNull(dialog);
		for (Control c : controls(dialog))
			if (c instanceof Text) {
				((Text) c).setText(needle);
				break;
			}
		return dialog;
	}

	private String selected() {
		return styledText.getSelectionText();
	}

	@Test
	void findNextAndPreviousMoveForwardAndBackward() {
		FindAction find = new FindAction(group, settings, context);
		Shell dialog = openFind(find, "two");
		click(button(dialog, FindReplaceStrings.getFindForwardLabel()));
		assertEquals(new Point(4, 7), styledText.getSelection());
		find.getFindNextAction().run();
		assertEquals(new Point(14, 17), styledText.getSelection());
		find.getFindPreviousAction().run();
		assertEquals(new Point(4, 7), styledText.getSelection());
		click(button(dialog, FindReplaceStrings.getFindBackwardLabel()));
		assertNotNull(dialogWith(FindReplaceStrings.getFindFromLabel(false)));
	}

	@Test
	void findNextAtTheEndAsksToWrapAroundAndMissingWordIsReported() {
		FindAction find = new FindAction(group, settings, context);
		Shell dialog = openFind(find, "two");
		// The caret at 12 is inside "three", so the next match forward is the second "two" at
		// 14..17.
		styledText.setSelection(12);
		click(button(dialog, FindReplaceStrings.getFindForwardLabel()));
		assertEquals(new Point(14, 17), styledText.getSelection());
		find.getFindNextAction().run();
		// No match follows 17, so find-next asks whether to search from the start. Confirming
		// wraps to 4..7.
		Shell question = dialogWith(FindReplaceStrings.getFindFromLabel(true));
		assertNotNull(question);
		click(button(question, FindReplaceStrings.getFindFromLabel(true)));
		assertEquals(new Point(4, 7), styledText.getSelection());

		dialog = openFind(find, "seven");
		click(button(dialog, FindReplaceStrings.getFindForwardLabel()));
		pumpUntil(() -> dialogWith(FindReplaceStrings.getNoOccurrencesMessage()) != null);
		assertNotNull(dialogWith(FindReplaceStrings.getNoOccurrencesMessage()));
		// "seven" does not occur, so a no-occurrences message is shown and the selection stays at
		// 4..7.
		assertEquals(new Point(4, 7), styledText.getSelection());
	}

	@Test
	void regularExpressionAndCaseSensitivity() {
		FindAction find = new FindAction(group, settings, context);
		Shell dialog = openFind(find, "T[hw]");
		// Case-insensitive regex: "T[hw]" first matches "tw" at 4, then "th" at the start of
		// "three".
		button(dialog, FindReplaceStrings.getRegexSearch()).setSelection(true);
		click(button(dialog, FindReplaceStrings.getFindForwardLabel()));
		assertEquals("tw", selected());
		find.getFindNextAction().run();
		assertEquals("th", selected());

		button(dialog, FindReplaceStrings.getCaseSensitive()).setSelection(true);
		styledText.setSelection(0);
		click(button(dialog, FindReplaceStrings.getFindForwardLabel()));
		pumpUntil(() -> dialogWith(FindReplaceStrings.getNoOccurrencesMessage()) != null);
		// With case sensitivity on, no uppercase T exists, so the caret stays at 0, where it was
		// placed.
		assertEquals(new Point(0, 0), styledText.getSelection());
	}

	@Test
	void replaceSwapsTheSelectedMatchAndMovesToTheNext() {
		FindReplaceAction replace = new FindReplaceAction(group, settings, context);
		Shell dialog = openFind(replace, "two");
		Text with = null;
		// The last Text in widget order is taken as the replacement field.
		for (Control c : controls(dialog))
			if (c instanceof Text)
				with = (Text) c;
		with.setText("2");
		Button replaceButton = button(dialog, FindReplaceStrings.getReplace());
		click(replaceButton);
		// The first click only selects the first match and leaves the text unchanged.
		assertEquals(new Point(4, 7), styledText.getSelection());
		click(replaceButton);
		// The second click replaces the selected match with "2" and selects the next "two", which
		// has moved to 12..15.
		assertEquals("one 2\nthree two\nfour", styledText.getText());
		assertEquals("two", selected());
		click(replaceButton);
		assertEquals("one 2\nthree 2\nfour", styledText.getText());
	}
}
