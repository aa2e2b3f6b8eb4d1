/*
 * Supplies the sort key for IndexPair ordering: the Integer in each pair's first element, which
 * collectTexts fills with a control's horizontal center.
 */
package bravarix;

/* package */class ButtonOrderComparator extends ComparatorBase<IndexPair> {
    final MessageDialog dialog;

    /* package */ ButtonOrderComparator(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected long sortKey(IndexPair obj) {
        return ((Integer) obj.first).intValue();
    }
}
