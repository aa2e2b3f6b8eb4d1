/*
 * Treats the tree's column states as the shown columns in order, and derives the hidden ids as
 * those in the full column list that are not shown.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of a FilteredTree's shown columns, in on-screen order, and of its hidden columns.
 */
final class ColumnVisibility {
    private final FilteredTree tree;

    ColumnVisibility(FilteredTree tree) {
        this.tree = tree;
    }

    List<String> getVisibleIds() {
        List<String> ids = new ArrayList<>();
        for (ColumnSpec column : (List<ColumnSpec>) tree.getColumnStates()) {
            ids.add(column.getId());
        }
        return ids;
    }

    List<String> getHiddenIds() {
        // For example, columns [a, b, c] with states [c, a] give hidden [b]; calling contains on a
        // list makes this quadratic in the number of columns.
        List<String> visible = getVisibleIds();
        List<String> ids = new ArrayList<>();
        for (ColumnSpec column : (List<ColumnSpec>) tree.getColumns()) {
            if (!visible.contains(column.getId())) {
                ids.add(column.getId());
            }
        }
        return ids;
    }
}
