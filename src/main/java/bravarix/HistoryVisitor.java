/*
 * Callback for each commit a HistoryWalker reaches, given its level and rank.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface HistoryVisitor {

    boolean consume(@NotNull GitOid commit, int level, int rank);
}
