/*
 * Callback through which a DiffTask delivers the blame entry and its loaded origin data.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface OriginContentListener extends ArchiveInfo {
    void onContentLoaded(
            final @NotNull BlameData oldBlameData,
            final @NotNull OriginData adaptedShownLine);
}
