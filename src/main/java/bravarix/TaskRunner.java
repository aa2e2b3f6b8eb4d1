package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs one WorkerTask at a time on the process runner; submitting a task cancels the one before it.
 */
final class TaskRunner {
	private final ProcessRunner queue;
	@Nullable
	private WorkerTask current;

	TaskRunner(@NotNull ProcessRunner queue) {
		this.queue = queue;
	}

	synchronized void submit(@NotNull WorkerTask task) {
		cancel();
		current = task;
		queue.execute(task);
	}

	synchronized void cancel() {
		if (current != null) {
			current.cancel();
			current = null;
		}
	}
}
