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
    public BlameInfo rowAt(int index, Grid grid) {
        return (BlameInfo) grid.getItem(index);
    }

    @Override
    protected BlameHighlight createPrimaryRenderer(BlameInfo row) {
        return null;
    }

    @Override
    protected BlameHighlight createSecondaryRenderer(BlameInfo row) {
        return null;
    }

    @Override
    protected BlameHighlight createTertiaryRenderer(BlameInfo row) {
        return null;
    }

    @Override
    protected boolean isExpanded(BlameInfo row) {
        return false;
    }

    @Override
    protected boolean isSelectable(BlameInfo row) {
        return false;
    }

    @Override
    protected boolean isFocusable(BlameInfo row) {
        return false;
    }

    @Nullable
    @Override
    protected List getChildren(BlameInfo row) {
        return null;
    }
}
