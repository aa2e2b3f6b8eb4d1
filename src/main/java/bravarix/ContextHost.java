package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The object a {@link ContextAction} works on: it tells its listeners when it changes.
 */
public interface ContextHost {
	void prepare();

	void setActionId(@NotNull ActionId id);

	void addListener(@NotNull ContextListener listener);

	void removeListener(@NotNull ContextListener listener);
}
