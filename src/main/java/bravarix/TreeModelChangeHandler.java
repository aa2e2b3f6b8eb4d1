/*
 * Applies each child insertion and removal reported by the model to a NodeTree, then runs the
 * tree's pending updates.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class TreeModelChangeHandler implements NodeListener {
    final NodeTree tree;

    TreeModelChangeHandler(NodeTree tree) {
        this.tree = tree;
    }

    @Override
    public void childInserted(@NotNull final TreeNode parent,
                              final int position) {
        tree.insertChild(parent, position);
        // Pending updates run after each single change.
        tree.runUpdates();
    }

    @Override
    public void childRemoved(@NotNull final TreeNode parent,
                             @NotNull final TreeNode node) {
        tree.removeChild(parent, node);
        tree.runUpdates();
    }
}
