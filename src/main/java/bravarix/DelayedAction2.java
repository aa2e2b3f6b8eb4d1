package bravarix;

import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;

/**
 * Runs execute() in a background timer thread after a delay, once or repeatedly. Scheduling
 * again while a run is pending restarts the delay.
 */
public abstract class DelayedAction2 {
	private static final Timer timer = new Timer("delayed-action", true);

	private final boolean repeat;
	private long delay;
	@Nullable
	private TimerTask pending;

	protected DelayedAction2(boolean repeat) {
		this(0, repeat);
	}

	protected DelayedAction2(long delay, boolean repeat) {
		this.delay = delay;
		this.repeat = repeat;
	}

	protected abstract void execute();

	public final synchronized void setDelay(long delay) {
		this.delay = delay;
	}

	public final void start() {
		schedule();
	}

	public final void reschedule() {
		schedule();
	}

	public final synchronized void schedule() {
		stop();
		pending = new TimerTask() {
			@Override
			public void run() {
				execute();
			}
		};
		if (repeat)
			timer.schedule(pending, Math.max(1, delay), Math.max(1, delay));
		else
			timer.schedule(pending, Math.max(0, delay));
	}

	private synchronized void stop() {
		if (pending != null) {
			pending.cancel();
			pending = null;
		}
	}
}
