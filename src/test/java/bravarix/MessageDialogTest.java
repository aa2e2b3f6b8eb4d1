/*
 * Checks the message dialogs against a real shell on a display of their own: the warning and error
 * dialogs, the confirm dialog's two buttons, and a blocking option dialog called from a background
 * thread. Dialogs open through a DialogListener2 bound to the one parent shell, are found again as
 * its child shells by title, and are driven with Selection events sent straight to their buttons.
 * Results come back through a callback as integers, where OK gives 2 and cancel or closing the
 * window gives -1.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MessageDialogTest {
	private static Display display;
	private static Shell shell;
	/**
	 * Binds every dialog in the class to the parent shell.
	 */
	private static DialogListener2 context;

	@BeforeAll
	static void start() {
		display = UiThread.createDisplay("MessageDialogTest");
		shell = new Shell(display);
		shell.open();
		context = new ShellTracker().bindShell(shell);
	}

	@AfterAll
	static void stop() {
		display.dispose();
	}

	/**
	 * Waits up to 10 s for the condition, sleeping briefly when no event is pending; on timeout it
	 * returns quietly and leaves the caller's assertions to fail.
	 */
	private static void pumpUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Monitor2.sleep(0.01);
		}
	}

	/**
	 * Returns the first visible, undisposed child shell of the parent with that title, or null.
	 */
	private static Shell openShell(String title) {
		for (Shell s : shell.getShells())
			if (!s.isDisposed() && s.isVisible() && title.equals(s.getText()))
				return s;
		return null;
	}

	/**
	 * Adds the control first, then all its descendants depth first.
	 */
	private static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, out);
	}

	/**
	 * The first button whose text equals the given text, or null, in which case click throws.
	 */
	private static Button button(Shell dialog, String text) {
		List<Control> all = new ArrayList<>();
		collect(dialog, all);
		for (Control c : all)
			if (c instanceof Button && text.equals(((Button) c).getText()))
				return (Button) c;
		return null;
	}

	/**
	 * Only Label texts are searched, and a substring match is enough.
	 */
	private static boolean showsText(Shell dialog, String text) {
		List<Control> all = new ArrayList<>();
		collect(dialog, all);
		for (Control c : all)
			if (c instanceof Label && ((Label) c).getText().contains(text))
				return true;
		return false;
	}

	/**
	 * Fires Selection directly, which runs the button's listeners without it being pressed on
	 * screen.
	 */
	private static void click(Button b) {
		b.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void warningAndErrorDialogsShowTheirTextsAndOkGivesTwo() {
		// Starts at Integer.MIN_VALUE so a callback that never runs is told apart from any real
		// result.
		AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
		TaskFactory.createWarning("dgTestWarning", "Warning Title", "Something looks odd", null, false, context)
				.open(result::set);
		// The dialog is looked up right after open with no pumping, so its shell must be visible
		// by the time open returns.
		Shell warning = openShell("Warning Title");
		assertNotNull(warning);
		assertTrue(showsText(warning, "Something looks odd"));
		click(button(warning, Messages.getAffirmationText()));
		assertEquals(2, result.get());
		// OK also disposes the dialog's shell.
		assertTrue(warning.isDisposed());

		TaskFactory.showError("dgTestError", "Error Title", "It failed", null, false, context).open(result::set);
		Shell error = openShell("Error Title");
		assertNotNull(error);
		assertTrue(showsText(error, "It failed"));
		// Closing the window rather than pressing a button reports -1.
		error.close();
		assertEquals(-1, result.get());
		assertTrue(error.isDisposed());
	}

	@Test
	void confirmDialogGivesTwoForOkAndMinusOneForCancel() {
		AtomicInteger result = new AtomicInteger();
		new ConfirmDialog2(MessageDialog.QUESTION, "dgTestConfirm", "Confirm Title", "Really?", null, "Do It", Messages.cancelText(), true, context)
				.open(result::set);
		Shell confirm = openShell("Confirm Title");
		assertNotNull(confirm);
		assertNotNull(button(confirm, "Do It"));
		// Cancel gives -1; a second dialog with the same id then shows that the custom Do It
		// button gives 2.
		click(button(confirm, Messages.cancelText()));
		assertEquals(-1, result.get());

		new ConfirmDialog2(MessageDialog.QUESTION, "dgTestConfirm", "Confirm Title", "Really?", null, "Do It", Messages.cancelText(), true, context)
				.open(result::set);
		click(button(openShell("Confirm Title"), "Do It"));
		assertEquals(2, result.get());
	}

	@Test
	void blockingDialogFromABackgroundThreadWaitsForTheAnswer() {
		AtomicBoolean answered = new AtomicBoolean();
		// Starts as true so that a false result can only come from the dialog call.
		AtomicBoolean answer = new AtomicBoolean(true);
		Thread worker = new Thread(() -> {
			// showAndWait blocks the worker until the dialog, shown on the UI thread, is answered.
			answer.set(Dialogs.showAndWait(null, "Option Title", "Choose", null, "Remember", false, context));
			answered.set(true);
		});
		worker.start();
		// The dialog reaches the screen through the display, so the main thread must pump events
		// for it to appear.
		pumpUntil(() -> openShell("Option Title") != null);
		Shell option = openShell("Option Title");
		assertNotNull(option);
		// The worker must still be blocked while the dialog is open.
		assertFalse(answered.get());
		click(button(option, Messages.getAffirmationText()));
		// The answer is read only after the worker has finished, so it holds showAndWait's return
		// value.
		pumpUntil(answered::get);
		assertTrue(answered.get());
		assertFalse(answer.get());
	}
}
