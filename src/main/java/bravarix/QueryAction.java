/*
 * A callback run against a CommitSource; it may fail with CommandException.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface QueryAction {
    void run(@NotNull CommitSource source) throws CommandException;
}
