/*
 * Callbacks for a tree node being expanded or collapsed.
 */
package bravarix;

public interface TreeNodeListener {
    void onExpand(TreeNode node);

    void onCollapse(TreeNode node);
}
