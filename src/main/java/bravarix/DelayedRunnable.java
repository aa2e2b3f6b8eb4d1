package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Runs run() on the UI thread once the delay has passed since the last schedule(), unless the
 * owner is disposed by then; runImmediately() drops the pending run and runs at once.
 */
abstract class DelayedRunnable {
	private final int delay;
	private final ArchiveInfo owner;
	private Runnable pending;

	protected DelayedRunnable(int delay, boolean uiThread, @NotNull ArchiveInfo owner) {
		this.delay = delay;
		this.owner = owner;
	}

	protected abstract void run();

	final void schedule() {
		final Runnable task = new Runnable() {
			@Override
			public void run() {
				if (pending == this && !owner.isDisposed()) {
					pending = null;
					DelayedRunnable.this.run();
				}
			}
		};
		pending = task;
		UiThread.timerExec(delay, task);
	}

	final void runImmediately() {
		pending = null;
		run();
	}
}
