/*
 * Orders binding rows by the string value of their action id, which it gives SortKeyComparator as
 * each row's key.
 */
package bravarix;

class BindingLabelComparator extends SortKeyComparator {
    final KeyBindingsPage owner;

    BindingLabelComparator(KeyBindingsPage owner) {
        super();
        this.owner = owner;
    }

    protected String getLabel(BindingRow row) {
        return row.actionId.getValue();
    }

    @Override
    protected String getSortKey(Object value) {
        return this.getLabel((BindingRow)value);
    }
}
