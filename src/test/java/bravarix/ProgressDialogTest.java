/*
 * Runs ProgressDialog on a real SWT display and pumps its events on the test thread while a
 * ThreadProcessRunner carries out the task. The display, an opened parent shell and the context
 * bound to it are created once before all tests and disposed once after. Each test finds the
 * dialog by its title among the parent's child shells. One test lets the task finish and checks
 * that its result callback runs on the UI thread and that the dialog closes; the other presses
 * Stop and checks that the task sees the cancel.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProgressDialogTest {
	private static Display display;
	private static Shell shell;
	private static DialogListener2 context;

	@BeforeAll
	static void start() {
		display = UiThread.createDisplay("ProgressDialogTest");
		shell = new Shell(display);
		shell.open();
		context = new ShellTracker().bindShell(shell);
	}

	@AfterAll
	static void stop() {
		display.dispose();
	}

	/**
	 * Dispatches pending UI events until the condition holds or 10 seconds pass, sleeping briefly
	 * only when no event was waiting; on timeout it returns quietly, so callers assert afterwards.
	 */
	private static void pumpUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Monitor2.sleep(0.01);
		}
	}

	/**
	 * Yields null once the dialog is disposed or gone, which is how the tests see that it closed.
	 */
	private static Shell dialogShell(String title) {
		for (Shell s : shell.getShells())
			if (!s.isDisposed() && title.equals(s.getText()))
				return s;
		return null;
	}

	private static Button findButton(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText()))
			return (Button) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Button found = findButton(child, text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	void jobRunsToItsEndThenTheDialogClosesAndTheResultRuns() {
		AtomicInteger steps = new AtomicInteger();
		AtomicBoolean resultRan = new AtomicBoolean();
		ProgressTask task = (handle, state) -> {
			for (int i = 1; i <= 5; i++) {
				handle.setText("step " + i);
				handle.setProgress(i, 5);
				steps.incrementAndGet();
			}
			// The callback records whether it was called on the UI thread; the test waits for this
			// flag before checking all 5 steps ran.
			return ctx -> resultRan.set(UiThread.isUiThread());
		};
		ProgressDialog.show(task, new ThreadProcessRunner(), "Working", true, true, context);
		assertNotNull(dialogShell("Working"));

		pumpUntil(resultRan::get);
		assertEquals(5, steps.get());
		assertTrue(resultRan.get());
		pumpUntil(() -> dialogShell("Working") == null);
		assertEquals(null, dialogShell("Working"));
	}

	@Test
	void stopCancelsTheRunningJob() {
		AtomicBoolean cancelled = new AtomicBoolean();
		AtomicBoolean ended = new AtomicBoolean();
		AtomicBoolean stopAllowed = new AtomicBoolean();
		ProgressTask task = (handle, state) -> {
			// Setting the state pending and then stopAllowed tells the test the job is inside its
			// wait; the loop ends when the state reports done or after 8 seconds, so cancelled
			// stays false if Stop has no effect.
			state.setPending(true);
			stopAllowed.set(true);
			long end = System.currentTimeMillis() + 8000;
			while (!state.isDone() && System.currentTimeMillis() < end)
				Monitor2.sleep(0.01);
			cancelled.set(state.isDone());
			ended.set(true);
			return null;
		};
		ProgressDialog.show(task, new ThreadProcessRunner(), "Cancellable", true, false, context);
		Shell dialog = dialogShell("Cancellable");
		assertNotNull(dialog);
		Button stop = findButton(dialog, "Stop");
		assertNotNull(stop);

		pumpUntil(() -> stopAllowed.get() && stop.isEnabled());
		// ended still false shows the task had not finished on its own before Stop is pressed.
		assertFalse(ended.get());
		stop.notifyListeners(SWT.Selection, new Event());
		pumpUntil(ended::get);
		assertTrue(cancelled.get());
		pumpUntil(() -> dialog.isDisposed());
		assertTrue(dialog.isDisposed());
	}
}
