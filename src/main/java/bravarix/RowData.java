/*
 * Mutable holder for a list of items, a key set, a count and focus and anchor objects, with
 * package-visible fields and no logic.
 */
package bravarix;

import java.util.List;
import java.util.Set;

public class RowData {
    List items;
    Set keys;
    int count;
    Object focus;
    Object anchor;
}
