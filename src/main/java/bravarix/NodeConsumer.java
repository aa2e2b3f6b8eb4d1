/*
 * Callback receiving one commit node with its index among totalCount nodes.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface NodeConsumer {
	boolean consume(@NotNull CommitNode2 node, int nodeIndex, int totalCount) throws CommandException;
}
