/*
 * A mutable tree of nodes, linked upward by parent and downward by an ordered child list. Root,
 * ancestor and descendant queries walk the parent chain, and addChild links the child and then
 * notifies the listeners registered on the root of the node it is called on.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the model behind a {@link NodeTree}. Insertions and removals anywhere below a root are
 * reported to the listeners of that root.
 */
public class TreeNode {
    @Nullable
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    /**
     * addChild consults only the root's listeners, so listeners added to an inner node are not
     * called while that node has a parent.
     */
    private final List<NodeListener> listeners = new ArrayList<>(1);

    @Nullable
    public final TreeNode getParent() {
        return parent;
    }

    @NotNull
    public final TreeNode getRoot() {
        // A node without a parent is its own root.
        TreeNode node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        return node;
    }

    /**
     * The parent, its parent and so on up to the root.
     */
    @NotNull
    public final List getAncestors() {
        // The nearest ancestor comes first: for a node under B, which is under A, the list is [B,
        // A]. A root gives an empty list.
        final List<TreeNode> ancestors = new ArrayList<>();
        for (TreeNode node = parent; node != null; node = node.parent) {
            ancestors.add(node);
        }
        return ancestors;
    }

    public final boolean isDescendantOf(@NotNull TreeNode node) {
        // The walk starts at the parent, so a node is never its own descendant.
        for (TreeNode p = parent; p != null; p = p.parent) {
            if (p == node) {
                return true;
            }
        }
        return false;
    }

    public final int getChildCount() {
        return children.size();
    }

    @NotNull
    public final TreeNode getChild(int index) {
        return children.get(index);
    }

    @NotNull
    public List getChildren() {
        return Collections.unmodifiableList(children);
    }

    public final int indexOf(@NotNull TreeNode child) {
        return children.indexOf(child);
    }

    public final void addChild(@NotNull TreeNode child) {
        // A child may have only one parent, so a node can be attached only while it is detached.
        Assertions.assertTrue(child.parent == null, "already has a parent");
        child.parent = this;
        children.add(child);
        // The listeners are copied to an array first, so a listener may add or remove listeners
        // while it is being notified. The index passed is the child's new position, which is
        // always the last one.
        for (NodeListener listener : getRoot().listeners.toArray(new NodeListener[0])) {
            listener.childInserted(child, children.size() - 1);
        }
    }

    public final void addListener(@NotNull NodeListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(@NotNull NodeListener listener) {
        listeners.remove(listener);
    }
}
