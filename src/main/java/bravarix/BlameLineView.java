/*
 * Table for blame rows that are already BlameInfo, so getBlameInfo returns the row itself. Its
 * colors come from the owning BlameView2.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;

class BlameLineView extends BlameTableBase<BlameInfo> {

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
    protected BlameInfo getBlameInfo(BlameInfo row) {
        return row;
    }
}
