package bravarix;

/**
 * A job that a TaskRunner runs off the UI thread; it checks isCancelled() to stop early.
 */
abstract class WorkerTask implements Runnable {
	private volatile boolean cancelled;

	final void cancel() {
		cancelled = true;
	}

	final boolean isCancelled() {
		return cancelled;
	}
}
