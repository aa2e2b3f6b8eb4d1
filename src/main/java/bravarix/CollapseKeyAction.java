/*
 * Collapses the tree's selected nodes by calling expandSelected with false.
 */
package bravarix;

class CollapseKeyAction extends Action {
    final NodeTree tree;

    CollapseKeyAction(NodeTree tree) {
        this.tree = tree;
    }

    @Override
    protected void doPerform() {
        tree.expandSelected(false);
    }
}
