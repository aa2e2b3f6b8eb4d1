/*
 * A static helper that writes a repository path's string form into a table cell renderer.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Renders values into table cells.
 */
final class ColumnFormatter {
    private ColumnFormatter() {
    }

    static void fillCell(@NotNull RepoPath path, @NotNull CellRenderer2 renderer) {
        renderer.append(path.getPathString());
    }
}
