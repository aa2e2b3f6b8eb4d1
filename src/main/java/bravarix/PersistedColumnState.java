/*
 * Column state backed by one preferences node. Column order and visible columns are read into
 * memory once at construction from tab-joined strings. Widths and sort orders are read from config
 * groups on each request. save updates the in-memory sets at once and writes everything back
 * through the store's async executor. An older "visibleColumns" group is migrated on construction.
 */
package bravarix;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PersistedColumnState implements ColumnState {

  private final Preferences store;
  /**
   * Insertion-ordered, so getColumnNames returns IDs in their saved order.
   */
  private final LinkedHashSet columnNames;
  /**
   * Order is not kept here; isColumnVisible needs only membership.
   */
  private final Set visibleColumns;

  public PersistedColumnState(@NotNull final Preferences store) {
    this.store = store;
    this.columnNames = new LinkedHashSet<>(split(store.get("columnNames", null)));

    final String visibleColumnNames = store.get("visibleColumnNames", null);
    List visibleColumnList = Collections.emptyList();
    if (visibleColumnNames != null) {
      visibleColumnList = split(visibleColumnNames);
    }
    else { // migrate
      final ConfigGroup visibleColumnsGroup = store.getValue("visibleColumns");
      if (visibleColumnsGroup != null) {
        visibleColumnList = SettingsHelper.toList(visibleColumnsGroup);
        store.remove("visibleColumns");
      }
    }
    this.visibleColumns = new HashSet<>(visibleColumnList);
  }

  @Override
  @NotNull
  public Set getColumnNames() {
    return Collections.unmodifiableSet(columnNames);
  }

  @Override
  public boolean isColumnVisible(@NotNull final String id) {
    return visibleColumns.contains(id);
  }

  @Override
  public @Nullable ColumnWidth getWidth(@NotNull final String id) {
    // Returns null when the group is missing, no part has this ID, or both widths are 0 or less,
    // so callers see all three as having no stored width.
    return store.execute(() -> {
      final ConfigGroup columnWidthsGroup = store.getValue("columnWidths");
      if (columnWidthsGroup != null) {
        final Preferences preferences = columnWidthsGroup.findPart("id", id);
        if (preferences != null) {
          final int width = preferences.getInt("width", 0);
          final int width2x = preferences.getInt("width2x", 0);
          if (width > 0 || width2x > 0) {
            return new ColumnWidth(id, width, width2x);
          }
        }
      }

      return null;
    });
  }

  @Override
  @NotNull
  public List getSortOrders() {
    return Assertions.notNull(store.execute(() -> {
      // Falls back to the "sortOrder" group when "sortOrders" is missing, while save writes only
      // "sortOrders".
      ConfigGroup group = store.getValue("sortOrders");
      if (group == null) {
        group = store.getValue("sortOrder");
      }

      if (group != null) {
        return group.convertParts(prefs -> {
          final String id = prefs.get("id", null);
          final boolean reverse = prefs.getBoolean("reverse", false);
          // A part without an id yields null instead of a SortColumn.
          return id != null ? new SortColumn(id, reverse) : null;
        });
      }
      return Collections.emptyList();
    }));
  }

  @Override
  public void save(@NotNull final List ids, @NotNull final List visibleColumns,
      @Nullable final List sortOrder, @NotNull final List columnWidths) {
    // Every visible ID must also appear in ids.
    Assertions.isTrue(ids.containsAll(visibleColumns));

    // The in-memory sets are replaced first, so reads on this object reflect the new values right
    // away, whenever the store write runs.
    Lists.replace(this.columnNames, ids);
    Lists.replace(this.visibleColumns, visibleColumns);

    store.executeAsync(() -> {
      store.put("columnNames", join(ids));
      store.put("visibleColumnNames", join(Lists.copy(visibleColumns)));
      // Widths are written as one part per ColumnWidth, holding its id and both widths.
      store.requireValue("columnWidths").setParts(columnWidths, (item, prefs) -> {
        final ColumnWidth columnWidth = (ColumnWidth)item;
        prefs.put("id", columnWidth.getName());
        prefs.putInt("width", columnWidth.getWidth());
        prefs.putInt("width2x", columnWidth.getWidth2x());
      });

      // A null sortOrder leaves the stored sort orders untouched.
      if (sortOrder != null) {
        store.requireValue("sortOrders").setParts(sortOrder, (item, prefs) -> {
          final var order = (SortColumn)item;
          prefs.put("id", order.getColumnId());
          prefs.putBoolean("reverse", order.isDescending());
        });
      }
      return null;
    });
  }

  /**
   * Joins with tabs, so a and b become a, a tab, then b. An ID containing a tab would split
   * wrongly on reading, so the assertion rejects it.
   */
  private static @NotNull String join(@NotNull final Collection strings) {
    final StringBuilder sb = new StringBuilder();
    for (final Iterator itr = strings.iterator(); itr.hasNext(); ) {
      final String string = (String)itr.next();
      Assertions.isTrue(!string.contains("\t"));
      sb.append(string);
      if (itr.hasNext()) {
        sb.append("\t");
      }
    }
    return sb.toString();
  }

  /**
   * A missing value gives an empty list; otherwise the text is split at tabs.
   */
  private static List split(@Nullable final String text) {
    if (text == null) {
      return Collections.emptyList();
    }

    return StringUtil.splitKeepDelims(text, "\t", false);
  }
}
