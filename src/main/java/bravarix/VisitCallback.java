/*
 * Receives each visited node with its entries; returning false stops the walk.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface VisitCallback<T> {
    boolean accept(@NotNull T subtree, RenameCandidate[] entries, @NotNull List list, boolean isolatedChanges);
}
