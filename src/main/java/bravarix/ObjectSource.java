/*
 * Reports a commit's size and hands ranges for that commit to a RangeConsumer.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface ObjectSource {
    int getSize(@NotNull CommitNode2 commit);
    void read(@NotNull CommitNode2 commit, @NotNull RangeConsumer consumer) throws CommandException;
}
