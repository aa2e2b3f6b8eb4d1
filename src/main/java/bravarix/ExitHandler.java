/*
 * A single callback for exiting, given the task to run after the exit.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface ExitHandler {
	void exit( @NotNull Runnable afterExit );
}
