/*
 * Expands every node of the given tree when performed.
 */
package bravarix;

class ExpandAction extends Action {
    final NodeTree tree;

    ExpandAction(NodeTree tree) {
        super();
        this.tree = tree;
    }

    @Override
    protected void doPerform() {
        tree.expandAll();
    }
}
