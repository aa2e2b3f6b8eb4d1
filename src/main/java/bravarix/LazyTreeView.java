/*
 * Tree view whose children are filled in by a LazyTreeModel: loadChildren gives the model a node
 * and a SubnodeAdder bound to it. On construction the view restores the model's saved selection,
 * routes mouse and tree-change events through TreeEventHandler into a TreeSelectionHandler, and
 * adds a hover tip that asks the model for each node's tooltip. An interactive expand of a node
 * with exactly one child also expands the chain of single-child descendants below it.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

final public class LazyTreeView extends NodeTree {
    private final LazyTreeModel model;
    /**
     * Package-visible so TreeEventHandler can forward mouse and tree-change events to it.
     */
    final TreeSelectionHandler selectionHandler;

    @NotNull
    public static LazyTreeView create(@NotNull final Composite parent,
                                 final boolean scrollHorizontally,
                                 @NotNull final Point imageSize,
                                 @NotNull final LazyTreeModel model) {
        return new LazyTreeView(parent, scrollHorizontally, imageSize, model);
    }

    private LazyTreeView(@NotNull final Composite parent,
                         final boolean scrollHorizontally,
                         @NotNull final Point imageSize,
                         @NotNull final LazyTreeModel model) {
        super(parent, scrollHorizontally, false, imageSize);

        this.model = model;
        selectionHandler = new TreeSelectionHandler(new TreeSelectionAdapter(this, model));

        final SelectableItem selectedObject = model.getSelectedObject();
        // Selection is restored only when the model reports one; null means nothing to restore.
        if (selectedObject != null)
            selectionHandler.restoreSelection(this, selectedObject);

        setPaintHandler(new TreeEventHandler(this));

        HoverTip hoverTip = new HoverTip(getTree());
        hoverTip.setDelay(10000);
        hoverTip.setOffset(getTree().getItemHeight());
        hoverTip.setProvider(location -> {
            final IndexPair nodeIndex = getNodeAt(location);

            // With no node under the pointer the tip content is cleared; a pair whose node is null
            // instead leaves the previous content as it was.
            if (nodeIndex == null) {
                hoverTip.setContent((RichTextBuilder) null);
                return;
            }

            final TreeNode node = (TreeNode) nodeIndex.first;
            if (node == null)
                return;

            RichTextBuilder rr = new RichTextBuilder();
            model.fillTooltip(node, rr);

            hoverTip.setContent(rr);
        });
    }

    @Override
    protected void expandItem(@NotNull final TreeNode node,
                              @NotNull final TreeItem item) {
        super.expandItem(node, item);

        // Only expansions made while interactive is set go on down the single-child chain.
        if (!interactive)
            return;

        // On expand on single-child node, expand its descendants while applicable
        if (node.getChildCount() != 1)
            return;

        // Example: A's only child is B, B's only child is C, and C has two children; expanding A
        // also expands B, then stops at C, which stays collapsed. Each expanded node also fires an
        // expand event.
        for (TreeNode c = node.getChild(0); c.getChildCount() == 1; c = c.getChild(0)) {
            setNodeExpanded(c, true);
            fireNodeExpanded(c);
        }
    }

    void loadChildren(final TreeNode node,
                              final CellRenderer2 rr) {
        // A new adder is made for each call, bound to this node, so the model's children land
        // under the right parent.
        final SubnodeAdder subnodeAdder = new SubnodeAdder(this, node);
        model.loadChildren(node, subnodeAdder, rr);
    }
}
