/*
 * Callback given a commit node plus the object source for further lookups.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface NodeProcessor {
	boolean process(@NotNull CommitNode2 node, @NotNull ObjectSource objectSource) throws CommandException;
}
