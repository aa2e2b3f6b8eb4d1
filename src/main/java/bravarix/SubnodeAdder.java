package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the children that a {@link LazyTreeModel} loads to the node they were loaded for.
 */
public final class SubnodeAdder {
    private final LazyTreeView tree;
    private final TreeNode node;

    public SubnodeAdder(@NotNull LazyTreeView tree, @NotNull TreeNode node) {
        this.tree = tree;
        this.node = node;
    }

    public void add(@NotNull TreeNode child) {
        if (!tree.isDisposed()) {
            node.addChild(child);
        }
    }
}
