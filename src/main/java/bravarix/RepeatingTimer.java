package bravarix;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Calls {@link #tick()} on the UI thread after the delay, and again after each further delay when repeating,
 * until stopped or until the widget is disposed.
 */
public abstract class RepeatingTimer {
	private final int delay;
	private final boolean repeat;
	private final Widget widget;
	private boolean running;
	private int generation;

	protected RepeatingTimer(int delay, boolean repeat, @NotNull Widget widget) {
		this.delay = delay;
		this.repeat = repeat;
		this.widget = widget;
	}

	protected abstract void tick();

	public final void start() {
		UiThread.assertUiThread();
		if (running) {
			return;
		}
		running = true;
		schedule();
	}

	private void schedule() {
		final int gen = ++generation;
		UiThread.timerExec(delay, () -> {
			if (gen == generation) {
				fire();
			}
		});
	}

	public final void stop() {
		running = false;
	}

	private void fire() {
		if (!running || widget.isDisposed()) {
			running = false;
			return;
		}
		tick();
		if (repeat && running && !widget.isDisposed()) {
			schedule();
		} else {
			running = false;
		}
	}
}
