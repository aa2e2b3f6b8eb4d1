package bravarix;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains state of columns.
 */
public interface ColumnState {

  /**
   * Returns whether column is visible.
   *
   * @param id Column ID.
   * @return True, if column is visible.
   */
  boolean isColumnVisible(@NotNull String id);

  /**
   * Returns column width.
   *
   * @param id Column ID.
   * @return Column width.
   */
  @Nullable
  ColumnWidth getWidth(@NotNull String id);

  /**
   * Returns the stored column IDs in their order.
   *
   * @return Set with column IDs.
   */
  @NotNull
  Set getColumnNames();

  /**
   * Returns sort order description.
   *
   * @return Sort order description.
   */
  @NotNull
  List getSortOrders();

  /**
   * Saves state.
   *
   * @param ids Column IDs.
   * @param visibleColumns Visible column IDs.
   * @param sortOrder Sort order.
   * @param columnWidths Column widths.
   */
  void save(@NotNull List ids, @NotNull List visibleColumns,
      @Nullable List sortOrder, @NotNull List columnWidths);

}
