/*
 * CommandException raised when a walk meets a commit node whose index is missing; the message
 * names the node's id.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public class MissingNodeException extends CommandException {
    public MissingNodeException(@NotNull CommitNode2 node) {
        super("Missing node '" + node.getId() + "'");
    }
}
