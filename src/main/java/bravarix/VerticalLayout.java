/*
 * Stacks buttons in a single growing column of a table grid, each in its own row that uses the
 * optional gap settings. Every button after the first gets a pixel row inserted before its own
 * row, and the first button gets none.
 */
package bravarix;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class VerticalLayout implements ButtonLayout2 {
  private final Composite parent;
  private final Gap layoutSettings;
  private final TableGridLayout layout;
  private boolean initialized;

  protected VerticalLayout(Composite parent, @Nullable Gap layoutSettings) {
    this.parent = parent;
    this.layoutSettings = layoutSettings;
    layout = TableGridLayout.create(parent);
    layout.addGrowColumn();
  }

  @Override
  public String toString() {
    return "vertical";
  }

  @Override
  public void addButton(@NotNull Button button) {
    final int row;
    if (initialized) {
      layout.addPixelRow();
      row = layout.addRow(0, layoutSettings);
    } else {
      initialized = true;
      row = layout.addRow(0, layoutSettings);
    }

    // The button goes in column 0 of the row just added.
    layout.place(button, row, 0, false, true, false, false);
  }
}
