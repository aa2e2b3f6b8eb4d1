/*
 * Turns update requests from any thread into delayed update() calls on the updater's own timer
 * thread. schedule() sets the shared scheduled flag under the instance lock, and the timer task
 * clears it under the same lock before calling update().
 */
package bravarix;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Coalesces update requests from any thread into delayed calls of update().
 */
public abstract class DelayedUpdater {
	private final int delay;
	private final boolean dirtyOnRequest;
	private final Timer timer;
	private boolean scheduled;

	protected DelayedUpdater(int delay, boolean dirtyOnRequest, boolean daemon) {
		this.delay = delay;
		this.dirtyOnRequest = dirtyOnRequest;
		timer = new Timer("delayed-update", daemon);
	}

	protected abstract void update();

	public final void showBar() {
		// Uses the delay given to the constructor.
		schedule(delay);
	}

	public final void showBar(boolean now) {
		// A delay of 0 makes the timer run the update as soon as it can.
		schedule(now ? 0 : delay);
	}

	private synchronized void schedule(int delay) {
		// Without dirtyOnRequest, a request made while a run is pending is dropped, so many
		// requests end in one update() call. With it, each request queues another run.
		if (scheduled && !dirtyOnRequest)
			return;
		scheduled = true;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (DelayedUpdater.this) {
					// The flag is cleared before update() runs, so a request made during the
					// update queues a fresh run and is not lost.
					scheduled = false;
				}
				update();
			}
		}, delay);
	}
}
