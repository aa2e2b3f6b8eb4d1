/*
 * Callbacks for a tree change, for creation of the widget item bound to a node, and for mouse down
 * and up over a node.
 */
package bravarix;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

public interface TreeEventListener {
    void onTreeChanged(@NotNull NodeTree tree);

    void onItemCreated(@NotNull TreeNode node, @NotNull TreeItem item);

    void onMouseDown(@NotNull TreeNode node, Event event);

    void onMouseUp(@NotNull TreeNode node, Event event);
}
