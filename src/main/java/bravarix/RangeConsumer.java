/*
 * Receives a commit with an offset and length and returns a boolean.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface RangeConsumer {
    boolean consume(@NotNull CommitNode2 commit, int offset, int length) throws CommandException;
}
