package bravarix;

/**
 * Copies the selected rows of a FilteredTree as tab-separated lines.
 */
class CopyRowsAction extends Action {
    private final FilteredTree tree;

    CopyRowsAction(FilteredTree tree) {
        this.tree = tree;
    }

    @Override
    protected void doPerform() {
        tree.copySelectionToClipboard();
    }
}
