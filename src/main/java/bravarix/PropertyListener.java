/*
 * Callback that receives the name of a property that has changed.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface PropertyListener {
	void propertyChanged(@NotNull String property);
}
