/*
 * Forwards mouse-down, mouse-up and tree-change events to the stored LazyTreeView's selection
 * handler, and ignores item creation.
 */
package bravarix;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

class TreeEventHandler implements TreeEventListener {
    final LazyTreeView tree;

    TreeEventHandler(LazyTreeView tree) {
        this.tree = tree;
    }

    @Override
    public void onItemCreated(@NotNull final TreeNode node,
                              @NotNull final TreeItem item) {
    }

    @Override
    public void onMouseDown(@NotNull final TreeNode node,
                            final Event event) {
        tree.selectionHandler.handleMouseDown(event, node);
    }

    @Override
    public void onMouseUp(@NotNull final TreeNode node,
                          final Event event) {
        tree.selectionHandler.handleMouseUp(event, node);
    }

    @Override
    public void onTreeChanged(@NotNull final NodeTree tree) {
        // Ignores the tree passed in and uses the stored view's handler.
        this.tree.selectionHandler.handleTreeChanged();
    }
}
