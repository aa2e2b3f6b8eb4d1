/*
 * Collapses the tree's selected nodes when performed.
 */
package bravarix;

class ToggleAction extends Action {
    final NodeTree tree;

    ToggleAction(NodeTree tree) {
        super();
        this.tree = tree;
    }

    @Override
    protected void doPerform() {
        tree.collapseSelected();
    }
}
