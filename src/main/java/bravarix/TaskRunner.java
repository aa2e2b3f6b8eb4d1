package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs one WorkerTask at a time on a background thread named by the lock request; submitting a
 * task cancels the one before it.
 */
final class TaskRunner {
	private final LockRequest queue;
	@Nullable
	private WorkerTask current;

	TaskRunner(@NotNull LockRequest queue) {
		this.queue = queue;
	}

	synchronized void submit(@NotNull WorkerTask task) {
		cancel();
		current = task;
		final Thread thread = new Thread(task, String.valueOf(queue));
		thread.setDaemon(true);
		thread.start();
	}

	synchronized void cancel() {
		if (current != null) {
			current.cancel();
			current = null;
		}
	}
}
