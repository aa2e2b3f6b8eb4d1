/*
 * Describes one table column: its ID, whether it sorts and with which comparator, cell text and
 * painting, table item updates, mouse handling, and hooks for attaching to and detaching from a
 * FilteredTree viewer.
 */
package bravarix;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ColumnSpec {

  void onAttach(@NotNull FilteredTree viewer);

  void onDetach(@NotNull FilteredTree viewer);

  String getId();

  boolean isSortable();

  boolean isVisible();

  @Nullable
  RowComparator getComparator();

  @NotNull
  String getText(@NotNull Object element);

  void paint(@NotNull Object element, int width, @NotNull CellRenderer2 renderer);

  void updateItem(@NotNull TableItem item, int colIndex, @NotNull Object element);

  void onMouseDown(@NotNull Event e, @NotNull Object element);

  void onMouseUp(@NotNull Event e, @NotNull Object element);

}
