/*
 * A checkable action that shows or hides one FilteredTree column by rebuilding the column order.
 * It drops the column if it is among the current column states. Otherwise it appends the matching
 * column, taken from all columns, at the right.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows or hides one column of a FilteredTree; a shown column is appended at the right.
 */
class ToggleColumnAction extends Action {
    private final FilteredTree tree;
    private final String columnId;

    ToggleColumnAction(FilteredTree tree, String columnId, boolean visible, String name) {
        super(name);
        this.tree = tree;
        this.columnId = columnId;
        setSelectable(true);
        setChecked(visible);
    }

    @Override
    protected void doPerform() {
        List<ColumnSpec> visible = new ArrayList<>((List<ColumnSpec>) tree.getColumnStates());
        // removeIf returns false only when the column wasn't shown, and that case adds it.
        if (!visible.removeIf(column -> columnId.equals(column.getId()))) {
            for (ColumnSpec column : (List<ColumnSpec>) tree.getColumns()) {
                if (columnId.equals(column.getId())) {
                    visible.add(column);
                }
            }
        }
        tree.setColumnOrder(visible);
    }
}
