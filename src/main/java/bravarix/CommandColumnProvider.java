/*
 * A sortable key-bindings column that shows each row's action id value and sorts rows by that
 * value, ignoring case.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class CommandColumnProvider extends SortableColumn {
  final KeyBindingsPage page;

  CommandColumnProvider(KeyBindingsPage page, String columnId) {
    super(columnId);
    this.page = page;
  }

  private String getLabel(@NotNull Object value) {
    return ((BindingRow) value).actionId.getValue();
  }

  @Override
  protected void renderCell(@NotNull Object value, @NotNull CellRenderer2 renderer) {
    renderer.append(getLabel(value));
  }

  @Override
  public int compare(@NotNull Object left, @NotNull Object right, boolean reverse) {
    // CompareUtil takes an ascending flag, hence !reverse: with reverse false the case-insensitive
    // result is kept, and with reverse true it is negated.
    return CompareUtil.compare(getLabel(left).compareToIgnoreCase(getLabel(right)), !reverse);
  }
}
