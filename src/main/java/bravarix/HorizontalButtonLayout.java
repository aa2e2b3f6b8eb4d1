/*
 * Places buttons left to right in a single grid row, one new column per button.
 */
package bravarix;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class HorizontalButtonLayout
  implements ButtonLayout2 {
  private final Composite container;
  private final TableGridLayout grid;
  private boolean hasButtons;

  protected HorizontalButtonLayout(Composite container) {
    this.container = container;
    grid = TableGridLayout.create(container);
    grid.addRow();
  }

  @Override
  public String toString() {
    return "horizontal";
  }

  @Override
  public void addButton(@NotNull Button button) {
    // From the second button on, a pixel column goes in first, so spacers sit only between
    // buttons.
    if (hasButtons) {
      grid.addPixelColumn2();
    }
    else {
      hasButtons = true;
    }

    grid.place(button, 0, grid.addColumn(), false, true, false, true);
  }
}
