/*
 * An action that asks the tree to expand its selected nodes, passing true.
 */
package bravarix;

class ExpandKeyAction extends Action {
    final NodeTree tree;

    ExpandKeyAction(NodeTree tree) {
        this.tree = tree;
    }

    @Override
    protected void doPerform() {
        tree.expandSelected(true);
    }
}
