/*
 * Forwards a FilteredTree table's item events to the tree by type: SetData fills items on demand,
 * MeasureItem, EraseItem and PaintItem drive owner drawing, and Selection notifies the update
 * listeners. Other types are ignored.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Routes the item events of a FilteredTree's virtual table to the tree.
 */
final class TableItemListener implements Listener {
    private final FilteredTree tree;

    TableItemListener(FilteredTree tree) {
        this.tree = tree;
    }

    @Override
    public void handleEvent(Event event) {
        switch (event.type) {
            // A virtual table sends SetData when an item is first needed, so rows are filled only
            // as they are used.
            case SWT.SetData:
                tree.onSetData(event);
                break;
            case SWT.MeasureItem:
                tree.onMeasureItem(event);
                break;
            case SWT.EraseItem:
                tree.onEraseItem(event);
                break;
            case SWT.PaintItem:
                tree.onPaintItem(event);
                break;
            case SWT.Selection:
                tree.fireUpdateListeners();
                break;
        }
    }
}
