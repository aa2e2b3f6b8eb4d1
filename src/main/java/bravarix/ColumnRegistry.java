/*
 * Keeps the ordered set of table columns with their visibility and widths, keyed by column spec in
 * a LinkedHashMap, so iteration order is column order. applyState reorders and updates entries
 * from stored state. setVisibleColumns reorders them from a chosen list, and getWidths collects
 * widths for saving back. Stored IDs that match no registered column go into a separate map
 * instead of the column map.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class ColumnRegistry {

  /**
   * Maps each column spec to its ColumnEntry; insertion order is the column order.
   */
  private final Map entries;
  /**
   * Maps column ID to entry for IDs in the last applied state that had no registered column;
   * cleared on each applyState.
   */
  private final Map hidden;

  public ColumnRegistry() {
    this.entries = new LinkedHashMap<>();
    this.hidden = new LinkedHashMap<>();
  }

  /**
   * Registers a column with no stored width. Re-adding the same spec replaces its entry but keeps
   * its position, since LinkedHashMap keeps insertion order on re-put.
   */
  public void addColumn(@NotNull final ColumnSpec column, final boolean visible) {
    this.entries.put(column, new ColumnEntry(visible, visible, 0, 0));
  }

  public void addColumn(@NotNull final ColumnSpec column, final boolean visible,
      final int width) {
    this.entries.put(column, new ColumnEntry(visible, visible, width, 0));
  }

  /**
   * Columns named in the state come first, in the state's order, with the stored visibility and
   * widths. Remaining registered columns follow in their current order with their entries
   * unchanged.
   */
  public void applyState(@NotNull final ColumnState state) {
    this.hidden.clear();

    final Map columns = new LinkedHashMap<>();
    for (final Iterator itr = this.entries.keySet().iterator(); itr.hasNext(); ) {
      final ColumnSpec column = (ColumnSpec)itr.next();
      columns.put(column.getId(), column);
    }

    final Map toState = new LinkedHashMap<>();
    for (final Iterator itr = state.getColumnNames().iterator(); itr.hasNext(); ) {
      final String id = (String)itr.next();
      // Removing the ID from the lookup marks the column as consumed, so the later loop sees only
      // columns the state does not name.
      final ColumnSpec column = (ColumnSpec)columns.remove(id);
      final boolean unknown = column == null;
      // Unknown IDs default to visible. Known columns keep their registered default, not the
      // stored visibility.
      final boolean defaultVisible = unknown || ((ColumnEntry)this.entries.get(column)).defaultVisible;
      final boolean containsColumn = state.isColumnVisible(id);
      final ColumnWidth width = state.getWidth(id);
      final ColumnEntry entry = new ColumnEntry(defaultVisible, containsColumn,
          width != null ? width.getWidth() : 0, width != null ? width.getWidth2x() : 0);

      if (unknown) {
        this.hidden.put(id, entry);
      }
      else {
        toState.put(column, entry);
      }
    }

    // Example: with a, b and c registered and a state naming c then a, the order becomes c, a, b,
    // and b keeps its old entry.
    for (final Iterator itr = columns.keySet().iterator(); itr.hasNext(); ) {
      final String id = (String)itr.next();
      final ColumnSpec column = (ColumnSpec)columns.get(id);
      toState.put(column, (ColumnEntry)this.entries.get(column));
    }

    // The map is refilled wholesale so its iteration order matches the new order.
    this.entries.clear();
    this.entries.putAll(toState);
  }

  @NotNull
  public Collection getColumns() {
    return Collections.unmodifiableCollection(this.entries.keySet());
  }

  @NotNull
  public List getVisibleColumns() {
    // Collect visible columns
    final List result = new ArrayList<>();
    for (final Iterator itr = this.entries.keySet().iterator(); itr.hasNext(); ) {
      final ColumnSpec column = (ColumnSpec)itr.next();
      if (((ColumnEntry)this.entries.get(column)).visible) {
        result.add(column);
      }
    }

    // When nothing is visible, the defaults are written back into the entries, so this getter can
    // change state.
    if (result.isEmpty()) {
      // There are no visible columns, use default visibilities
      for (final Iterator itr = this.entries.keySet().iterator(); itr.hasNext(); ) {
        final ColumnSpec column = (ColumnSpec)itr.next();
        final ColumnEntry entry = (ColumnEntry)this.entries.get(column);
        entry.visible = entry.defaultVisible;
        if (entry.visible) {
          result.add(column);
        }
      }
    }
    return result;
  }

  /**
   * Listed columns come first, in list order, and become visible. All others follow in their
   * previous order and become hidden. Unregistered specs, and repeats after the first occurrence,
   * are skipped because their removal returns null.
   */
  public void setVisibleColumns(@NotNull final List columns) {
    final Map visibleEntries = new LinkedHashMap<>();

    for (final Iterator itr = columns.iterator(); itr.hasNext(); ) {
      final ColumnSpec column = (ColumnSpec)itr.next();
      final ColumnEntry entry = (ColumnEntry)this.entries.remove(column);
      if (entry == null) {
        continue;
      }

      entry.visible = true;
      visibleEntries.put(column, entry);
    }
    for (final Iterator itr = this.entries.keySet().iterator(); itr.hasNext(); ) {
      final ColumnSpec col = (ColumnSpec)itr.next();
      final ColumnEntry entry = (ColumnEntry)this.entries.get(col);
      entry.visible = false;
      visibleEntries.put(col, entry);
    }
    this.entries.clear();
    this.entries.putAll(visibleEntries);
  }

  /**
   * Returns the live entry, so changes made through it act on this registry directly.
   */
  @NotNull
  public ColumnEntry getEntry(@NotNull final ColumnSpec column) {
    final ColumnEntry entry = (ColumnEntry)this.entries.get(column);
    return entry;
  }

  @NotNull
  public List getWidths() {
    final List result = new ArrayList<>(this.entries.size());
    for (final Iterator itr = this.entries.keySet().iterator(); itr.hasNext(); ) {
      final ColumnSpec column = (ColumnSpec)itr.next();
      final ColumnEntry entry = (ColumnEntry)this.entries.get(column);
      // Columns with no width at either density are left out of the result.
      if (entry.width > 0 || entry.width2x > 0) {
        result.add(new ColumnWidth(column.getId(), entry.width, entry.width2x));
      }
    }
    return result;
  }

}
