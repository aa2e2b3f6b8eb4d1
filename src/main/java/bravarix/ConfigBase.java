/*
 * Base for configuration nodes that share one Transaction lock: execute runs a task under the read
 * lock, executeAsync runs it on the calling thread under the write lock, and both release in
 * finally.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ConfigBase implements Handler2 {
	protected final Transaction lock;

    protected ConfigBase(@NotNull Transaction lock) {
		this.lock = lock;
	}

    @Nullable
    @Override
    public Object execute(@NotNull Task task) {
		lock.beginRead();
		try {
			return task.run();
		} finally {
			lock.endRead();
		}
	}

    @Nullable
    @Override
    public Object executeAsync(@NotNull Task task) {
		lock.beginWrite();
		try {
			return task.run();
		} finally {
			lock.endWrite();
		}
	}
}
