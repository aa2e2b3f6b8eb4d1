/*
 * Anything with a non-null name; NamedRef builds on it.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface Named {
	@NotNull
	String getName();
}
