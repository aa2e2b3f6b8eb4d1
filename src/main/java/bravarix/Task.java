/*
 * A unit of work whose single run method returns a nullable result.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

public interface Task<T> {
	
	@Nullable
	T run();
}
