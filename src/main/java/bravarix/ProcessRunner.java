/*
 * An Executor whose run, submit, runInBackground and attachStream methods all default to execute,
 * so an implementation needs only execute and may override any of the rest.
 */
package bravarix;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public interface ProcessRunner extends Executor {
	default void run(@NotNull Runnable runnable) {
		execute(runnable);
	}

	default void submit(@NotNull Runnable runnable) {
		execute(runnable);
	}

	default void runInBackground(@NotNull Runnable runnable) {
		execute(runnable);
	}

	default void attachStream(@NotNull Runnable runnable) {
		execute(runnable);
	}
}
