/*
 * A key-bindings column that shows and sorts by the label of the stroke bound to each row's
 * action.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class DefaultColumnProvider extends SortableColumn {
  final KeyBindingsPage page;

  DefaultColumnProvider(KeyBindingsPage page, String columnId) {
    super(columnId);
    this.page = page;
  }

  private String getLabel(@NotNull Object value) {
    final Descriptor stroke = page.registry.resolve(((BindingRow) value).actionId);
    // Actions with no binding show an empty label and sort as "".
    return stroke != null ? stroke.getLabel() : "";
  }

  @Override
  protected void renderCell(@NotNull Object value, @NotNull CellRenderer2 renderer) {
    renderer.append(getLabel(value));
  }

  @Override
  public int compare(@NotNull Object left, @NotNull Object right, boolean reverse) {
    // Labels compare case-insensitively, and the inverted reverse flag tells CompareUtil the
    // direction.
    return CompareUtil.compare(getLabel(left).compareToIgnoreCase(getLabel(right)), !reverse);
  }
}
