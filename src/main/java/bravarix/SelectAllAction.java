/*
 * Selects every item in the widget, then syncSelection brings the tree's own selection in line.
 */
package bravarix;

class SelectAllAction extends Action {
    final NodeTree tree;

    SelectAllAction(NodeTree tree) {
        this.tree = tree;
    }

    @Override
    protected void doPerform() {
        tree.tree.selectAll();
        tree.syncSelection();
    }
}
