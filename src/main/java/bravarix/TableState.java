/*
 * Immutable snapshot of a table's items, keys, count, focus and anchor items, sort column, insert
 * position and two flags, used through sameState to tell whether anything changed between two
 * snapshots.
 */
package bravarix;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

class TableState {
    protected TableState(List items, Set keys, int count, @Nullable Object focusedItem, @Nullable Object anchorItem, int sortedColumn, @Nullable InsertPosition insertPos, boolean hasLoadedAll, boolean hasSorted) {
        // count must be non-negative, which Assertions.check enforces.
        Assertions.check(count >= 0);

        this.items = items;
        this.keys = keys;
        this.count = count;
        this.focus = focusedItem;
        this.anchor = anchorItem;
        this.sortColumn = sortedColumn;
        this.position = insertPos;
        // hasLoadedAll is kept as enabled and hasSorted as visible.
        this.enabled = hasLoadedAll;
        this.visible = hasSorted;
    }

    protected static boolean sameState(TableState stateA, TableState stateB) {
        // items, focus and anchor are compared by reference and keys with equals, so a new list
        // with equal content still counts as a change.
        return stateA.items == stateB.items
                && Objects.equals(stateA.keys, stateB.keys)
                && stateA.count == stateB.count
                && stateA.focus == stateB.focus
                && stateA.anchor == stateB.anchor
                && stateA.sortColumn == stateB.sortColumn
                && stateA.position == stateB.position
                && (stateA.valid == stateB.valid
                && stateA.enabled == stateB.enabled
                && stateA.visible == stateB.visible);
    }

    final List items;
    final Set keys;
    final int count;

    private final Object focus;
    private final Object anchor;
    private final int sortColumn;
    private final InsertPosition position;
    private final boolean valid = true;
    private final boolean enabled;
    private final boolean visible;
}
