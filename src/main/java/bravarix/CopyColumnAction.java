/*
 * Finds which column lies under the point where the header menu opened. It then writes that
 * column's text for every selected row, each followed by a newline, to the clipboard.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;

/**
 * Copies, one line per selected row, the texts of the column under the point where the header
 * menu was opened.
 */
class CopyColumnAction extends Action {
    private final FilteredTree tree;
    private final Point point;

    CopyColumnAction(FilteredTree tree, String name, Point point) {
        super(name);
        this.tree = tree;
        this.point = point;
    }

    @Override
    protected void doPerform() {
        Table table = tree.getTable();
        // The point is in visible coordinates, so the horizontal scroll offset is added to reach
        // table content coordinates.
        int x = table.getHorizontalBar() != null ? point.x + table.getHorizontalBar().getSelection() : point.x;
        int[] order = table.getColumnOrder();
        int left = 0;
        // Columns are walked in their on-screen order, summing widths. For example, with widths
        // 100 and 80, x = 130 misses the first span 0..99 and falls in 100..179, the second. When
        // x lies beyond the last column, nothing is copied.
        for (int i = 0; i < order.length; i++) {
            int width = table.getColumn(order[i]).getWidth();
            if (x >= left && x < left + width) {
                // The column state is looked up by the visual position i, not by the model index
                // order[i].
                ColumnSpec column = (ColumnSpec) tree.getColumnStates().get(i);
                StringBuilder sb = new StringBuilder();
                for (Object row : tree.getSelectedRows()) {
                    sb.append(column.getText(row)).append('\n');
                }
                ScaleUtil.copyToClipboard(sb.toString(), table.getDisplay());
                return;
            }
            left += width;
        }
    }
}
