/*
 * Remembers the last requested comparison and queues a loader only when a request differs from it.
 * The fields stay package-private so that ClearingTask can reset them once the loader ends.
 */
package bravarix;

import java.util.Objects;

class ComparisonHolder {

	private final TaskQueue queue;
	KeyedValue beforePath;
	KeyedValue afterPath;
	BlameData change;
	FileContentKey state;

	protected ComparisonHolder( ProcessRunner runner ) {
		queue = new SerialTaskQueue(runner);
	}

	protected final void update( BlameData change, KeyedValue beforePath, KeyedValue afterPath, FileContentKey key, QueueTask loader ) {
		// A request equal in all four values to the last one is ignored, even if its loader is
		// still queued.
		if (Objects.equals(this.change, change) && Objects.equals(this.beforePath, beforePath)
				&& Objects.equals(this.afterPath, afterPath) && Objects.equals(this.state, key)) {
			return;
		}
		this.change = change;
		this.beforePath = beforePath;
		this.afterPath = afterPath;
		this.state = key;
		// The wrapper nulls these four fields after the loader ends, so a later identical request
		// runs again.
		ClearingTask task = new ClearingTask(this, loader);
		queue.submit(task);
	}

	public void cancel() {
		queue.cancel();
	}
}
