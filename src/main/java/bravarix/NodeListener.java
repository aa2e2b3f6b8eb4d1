package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Told by a root {@link TreeNode} of the changes below it.
 */
public interface NodeListener {
    /**
     * The node was inserted at the position among its parent's children.
     */
    void childInserted(@NotNull TreeNode node, int position);

    void childRemoved(@NotNull TreeNode parent, @NotNull TreeNode node);
}
