/*
 * Takes a UiAction to process; each implementation decides how it runs.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface UiActionHandler {
	void handle(@NotNull UiAction action);
}
