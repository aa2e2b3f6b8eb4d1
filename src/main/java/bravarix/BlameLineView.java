package bravarix;

import org.eclipse.swt.widgets.Composite;

class BlameLineView extends BlameTableBase {

    final BlameView2 owner;

    BlameLineView(BlameView2 owner, Composite parent, GroupItem item) {
        super(parent, item);

        this.owner = owner;
    }

    @Override
    protected BlameColors getColors() {
        return owner.colors;
    }

    @Override
    protected BlameInfo toRow(BlameInfo row) {
        return row;
    }
}
