/*
 * Serves the custom-drawn items of a LazyTreeView. The measuring and painting methods both get an
 * item's text from the adapter, which builds it anew on every call, and restoreSelection
 * re-selects a remembered item in a NodeTree.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Measures and paints the items of a {@link LazyTreeView} and selects the model's node when the view opens.
 */
final class TreeSelectionHandler {
    private static final int MARGIN = 2;

    private final TreeSelectionAdapter adapter;

    TreeSelectionHandler(@NotNull TreeSelectionAdapter adapter) {
        this.adapter = adapter;
    }

    void restoreSelection(@NotNull NodeTree tree, @NotNull SelectableItem item) {
        final TreeNode root = tree.getRoot();
        // The item is selected only if it is a node under the tree's current root or is the root
        // itself; otherwise, or when there is no root, nothing changes.
        if (item instanceof TreeNode && root != null && (item == root || ((TreeNode) item).isDescendantOf(root))) {
            tree.setSelectedNode((TreeNode) item);
        }
    }

    /**
     * Measures the item of the node (SWT.MeasureItem).
     */
    void handleMouseDown(@NotNull Event event, @NotNull TreeNode node) {
        final Point extent = event.gc.textExtent(adapter.getText(node));
        // The margin pads both sides, so 40 pixels of text give a width of 44. The height can only
        // grow, never dropping below the row's default.
        event.width = extent.x + 2 * MARGIN;
        event.height = Math.max(event.height, extent.y);
    }

    /**
     * Paints the item of the node (SWT.PaintItem).
     */
    void handleMouseUp(@NotNull Event event, @NotNull TreeNode node) {
        final GC gc = event.gc;
        final String text = adapter.getText(node);
        final List selected = adapter.view.getSelectedNodes();
        // The selection text colour is used only while the tree has focus; otherwise the GC keeps
        // its current foreground.
        if (selected.contains(node) && adapter.view.getTree().isFocusControl()) {
            gc.setForeground(event.display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
        }
        final Point extent = gc.textExtent(text);
        // The text is centred vertically, so a 20-pixel row and 14-pixel text put the text 3
        // pixels down. The final true draws it transparently, leaving the row's background
        // visible.
        gc.drawText(text, event.x + MARGIN, event.y + (event.height - extent.y) / 2, true);
    }

    void handleTreeChanged() {
    }
}
