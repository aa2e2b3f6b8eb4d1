/*
 * Holds one column's current visibility and its widths for normal and double density, with the
 * visibility it was registered with kept apart as defaultVisible.
 */
package bravarix;

public final class ColumnEntry {

  final boolean defaultVisible;
  boolean visible;
  int width;
  int width2x;

  ColumnEntry(final boolean defaultVisible, final boolean visible, final int width,
      final int width_2) {
    this.defaultVisible = defaultVisible;
    this.visible = visible;
    this.width = width;
    this.width2x = width_2;
  }

  public boolean isVisible() {
    return this.visible;
  }

  /**
   * dpi must be 1 or 2. A width of 0 or less falls back to the other one, scaled. For example,
   * width 0 and width2x 150 give 75 at dpi 1, and width 80 and width2x 0 give 160 at dpi 2.
   */
  public int getWidth(final int dpi) {
    Assertions.isTrue(dpi == 1 || dpi == 2);
    if (dpi == 1) {
      return this.width <= 0 && this.width2x > 0 ? this.width2x / 2 : this.width;
    }
    return this.width2x <= 0 && this.width > 0 ? this.width * 2 : this.width2x;
  }

  /**
   * Stores the width for the given density only and leaves the other untouched.
   */
  public void setWidth(final int width, final int dpi) {
    Assertions.isTrue(width >= 0);
    Assertions.isTrue(dpi == 1 || dpi == 2);
    if (dpi == 1) {
      this.width = width;
    }
    else {
      this.width2x = width;
    }
  }
}
