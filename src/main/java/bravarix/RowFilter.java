package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * An action on the single selected row of a table, run through the table's ItemSelection.
 */
abstract class RowFilter extends ActionBase<Row> {
  private final ItemSelection selection;

  protected RowFilter(@NotNull Row table, @NotNull ItemSelection selection) {
    super(table);
    this.selection = selection;
  }

  @Override
  protected boolean accept(@NotNull Row row) {
    return row.getSelectedCount() == 1;
  }

  @Override
  protected void handleAction(@NotNull Row row) {
    selection.run(row.getItem());
  }
}
