/*
 * Tree-side model for blame rows that takes each row straight from the grid as BlameInfo. Every
 * highlight, edited-line, added-line and parent query answers none, as null or false, so this
 * model draws no per-row highlights or parent links.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

class BlameTreeModel extends AbstractBlameColors<BlameInfo> {

    final BlameView2 owner;

    BlameTreeModel(BlameView2 owner, Composite parent, BlameColors colors) {
        super(parent, colors);
        this.owner = owner;
    }

    @Nullable
    @Override
    public BlameInfo lineAt(int index, ItemModel grid) {
        // The cast is unchecked, so a grid item that is not a BlameInfo throws ClassCastException,
        // while a null item is returned as null.
        return (BlameInfo) grid.itemAt(index);
    }

    @Override
    protected BlameHighlight highlightOf(BlameInfo row) {
        return null;
    }

    @Override
    protected BlameHighlight editedHighlight(BlameInfo row) {
        return null;
    }

    @Override
    protected BlameHighlight addedHighlight(BlameInfo row) {
        return null;
    }

    @Override
    protected boolean isCommitterHighlighted(BlameInfo row) {
        return false;
    }

    @Override
    protected boolean hasEditedLines(BlameInfo row) {
        return false;
    }

    @Override
    protected boolean hasAddedLines(BlameInfo row) {
        return false;
    }

    @Nullable
    @Override
    protected List getLineParents(BlameInfo row) {
        return null;
    }
}
