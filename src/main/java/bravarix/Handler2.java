/*
 * Offers two ways of running a Task; each returns the task's nullable result.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Handler2 {
	
	@Nullable
	<T> T execute(@NotNull Task<T> task);
	
	@Nullable
	<T> T executeAsync(@NotNull Task<T> task);
}
