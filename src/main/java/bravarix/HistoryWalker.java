/*
 * Walks commit history, passing each reached commit to a HistoryVisitor.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface HistoryWalker {

    void iterate(@NotNull HistoryVisitor consumer) throws CommandException;
}
