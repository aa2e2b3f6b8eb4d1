/*
 * Computes the top-left point for a popup of a given size. CURSOR places the popup near the mouse
 * pointer on the pointer's monitor, using ScaleUtil for the monitor bounds and the scale factor.
 * The other constants place it inside the parent bounds, centered horizontally and at a third, a
 * half or two thirds of the free vertical space.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Where to place a popup.
 */
public enum PopupPlacement {
  /** At the cursor position. */
  CURSOR,

  /** In the center. */
  CENTER,

  /** In upper half. */
  TOP_HALF,

  /** In lower half. */
  BOTTOM_HALF;

  /**
   * Calculates a position for a popup of the given size, either at the cursor or within the
   * given bounds according to the placement.
   *
   * @param popupSize the popup size
   * @param parentBounds the bounds to place the popup in
   * @param display     the display
   */
  @NotNull
  protected Point locate(Point popupSize, Rectangle parentBounds, Display display) {
    /**
     * Place at cursor?
     */
    if (this == CURSOR) {
      /**
       * Place just below cursor position. Move upwards if not enough space available.
       */
      Point cursorLocation = display.getCursorLocation();
      Rectangle monitorBounds = ScaleUtil.getMonitorBounds(cursorLocation, display);
      // The 16-pixel gap grows with the scale factor, e.g. 32 pixels at factor 2.
      int boundsOffset = 16 * ScaleUtil.getDpiFactor(display);
      int y = cursorLocation.y + boundsOffset;
      // The popup flips above the cursor when it would reach the monitor's bottom edge; the
      // flipped position is not checked against the top edge.
      if (y + popupSize.y >= monitorBounds.y + monitorBounds.height) {
        y = cursorLocation.y - boundsOffset - popupSize.y;
      }

      /**
       * Horizontally center on cursor position, but do not let the popup overrun screen boundaries.
       */
      int x = cursorLocation.x - popupSize.x / 2;

      // Example: on a monitor at x 0 with width 1920, a cursor at x 1900 and a popup width of 200
      // give a start of 1800. That overruns the edge, so x becomes 1720.
      if (x + popupSize.x >= monitorBounds.x + monitorBounds.width) {
        x = monitorBounds.x + monitorBounds.width - popupSize.x;
      } else if (x < monitorBounds.x) {
        x = monitorBounds.x;
      }

      return new Point(x, y);
    }

    /**
     * Otherwise determine position according to placement.
     */
    int extraSpaceX = parentBounds.width - popupSize.x;
    // Free space can be negative when the popup is larger than the parent, which puts the popup
    // above or left of the parent's origin.
    int extraSpaceY = parentBounds.height - popupSize.y;

    int x = extraSpaceX / 2;
    int y = switch (this) {
      // Example: a parent height of 600 and a popup height of 300 leave 300 free, giving 100 for
      // TOP_HALF, 150 for CENTER and 200 for BOTTOM_HALF.
      case TOP_HALF -> extraSpaceY / 3;
      case BOTTOM_HALF -> 2 * extraSpaceY / 3;
      case CENTER -> extraSpaceY / 2;

      // Never reached, because CURSOR returned earlier; the case keeps the switch expression
      // exhaustive.
      case CURSOR -> 0;
    };

    return new Point(parentBounds.x + x, parentBounds.y + y);
  }
}
