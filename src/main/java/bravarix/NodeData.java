package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The data of a graph lane that knows whether its commit is selected.
 */
public interface NodeData {
	@NotNull
	SelectionState getState();
}
