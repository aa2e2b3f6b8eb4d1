/*
 * Takes a restart task and reports with its boolean whether it handled it.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface RestartHandler {
	boolean handleRestart(@NotNull Runnable restartTask);
}
