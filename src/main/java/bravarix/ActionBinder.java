package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Binds the action instances of a view to the ids of its structure.
 */
public interface ActionBinder {
	void bind(@NotNull ActionId id, @NotNull Action action, @NotNull ActionApplier applier);
}
