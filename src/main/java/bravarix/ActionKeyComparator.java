/*
 * Orders ActionId values by their string value, which it supplies as the key that
 * SortKeyComparator compares; any other object fails the cast.
 */
package bravarix;

class ActionKeyComparator extends SortKeyComparator {
    final KeyBindingStore owner;

    ActionKeyComparator(KeyBindingStore owner) {
        super();
        this.owner = owner;
    }

    protected String getSortKey(ActionId actionId) {
        return actionId.getValue();
    }

    @Override
    protected String getSortKey(Object value) {
        return this.getSortKey((ActionId)value);
    }
}
