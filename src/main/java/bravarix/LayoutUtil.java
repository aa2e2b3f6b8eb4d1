/*
 * Keeps per-control layout data in the control's data slots and positions controls inside a layout
 * area. Insets and a stored preferred size are attached under fixed keys. getSize and
 * getPreferredSize prefer the stored size and otherwise ask SWT to compute one. layoutControl
 * aligns or stretches a control within an area and sets only bounds that differ; the minimum-size
 * flag is read from a parent composite.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Layout helpers.
 */
public final class LayoutUtil {
  /**
   * {@link #getInset(Control)}
   */
  private static final String INSET_DATA = "miratra.layout.inset";
  /**
   * {@link #getStoredPreferredSize(Control)}
   */
  private static final String PREFERRED_SIZE_DATA = "miratra.layout.preferredSize";
  /**
   * {@link #isMinimumSizeRequest(Composite)}
   */
  private static final String MINIMUM_SIZE_REQUEST_DATA = "miratra.layout.minimumSizeRequest";

  public static final Axis AXIS_X = new AxisX();
  /**
   * Shared instances that differ only in their toString.
   */
  public static final Axis AXIS_Y = new AxisY();

  /**
   * Retrieves the layout inset data of a control.
   */
  @NotNull
  public static Insets getInset(@NotNull final Control control) {
    // Controls with no insets, or with other data under the key, report Insets.ZERO.
    Insets res = Insets.ZERO;
    Object data = control.getData(INSET_DATA);
    if (data instanceof Insets) res = (Insets) data;
    return res;
  }

  /**
   * Sets the layout inset data on a control.
   */
  public static void setInset(@NotNull final Control control, @NotNull final Insets inset) {
    control.setData(INSET_DATA, inset);
  }

  @NotNull
  public static Point getPreferredSize(@NotNull Control control) {
    return getSize(control, true);
  }

  @NotNull
  public static Point getSize(@NotNull Control control, boolean flushCache) {
    Point preferred = getStoredPreferredSize(control);
    // A stored size always wins, so flushCache matters only when nothing is stored.
    if (preferred != null) return preferred;
    return computeSize(control, flushCache);
  }

  @NotNull
  public static Point computePreferredSize(@NotNull Control control) {
    return computeSize(control, true);
  }

  @NotNull
  private static Point computeSize(@NotNull Control control, boolean flushCache) {
    // SWT.DEFAULT for both hints asks for the unconstrained preferred size.
    Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
    return size;
  }

  @Nullable
  public static Point getStoredPreferredSize(@NotNull Control control) {
    Object data = control.getData(PREFERRED_SIZE_DATA);
    return data instanceof Point ? (Point) data : null;
  }

  public static void updatePreferredSize(@NotNull Control control) {
    // Freezes the current size: a size that is already stored is stored again unchanged, and
    // otherwise the freshly computed size is kept.
    Point preferredSize = getPreferredSize(control);
    storePreferredSize(control, preferredSize);
  }

  public static void setPreferredSize(@NotNull Control control, @Nullable Point preferredSize) {
    if (preferredSize != null) {
      /**
       * Scale the given size by the control's scale factor.
       */
      int factor = ScaleUtil.getDpiFactor(control);
      // Scales the caller's Point in place, e.g. (100, 20) at factor 2 becomes (200, 40); null
      // clears the stored size.
      preferredSize.x *= factor;
      preferredSize.y *= factor;
    }
    control.setData(PREFERRED_SIZE_DATA, preferredSize);
  }

  public static void storePreferredSize(@NotNull Control control, @Nullable Point size) {
    // Stores the size as given, without scaling.
    control.setData(PREFERRED_SIZE_DATA, size);
  }

  /**
   * Updates the bounds of a control by modifying the location and size of control.
   */
  public static void layoutControl(
      @NotNull final Control control,
      int controlWidth, int controlHeight,
      int areaX, int areaY,
      int areaWidth, int areaHeight,
      boolean areaLeft, boolean areaRight,
      boolean areaTop, boolean areaBottom
  ) {
    /**
     * Default is centered.
     */
    int x = areaX + (areaWidth - controlWidth) / 2;
    int y = areaY + (areaHeight - controlHeight) / 2;

    /**
     * Adjust for alignment.
     */
    if (areaLeft) x = areaX;
    if (areaTop) y = areaY;
    // Left and right together stretch the control to the area width, while right alone aligns it
    // to the right edge (x 70 in the example above). Top and bottom work the same way vertically.
    if (areaRight) {
      if (areaLeft) controlWidth = areaWidth;
      else x = areaX + areaWidth - controlWidth;
    }
    if (areaBottom) {
      if (areaTop) controlHeight = areaHeight;
      else y = areaY + areaHeight - controlHeight;
    }

    // Mac sliders get their bounds set twice, first one pixel taller. Redraw is off so the
    // intermediate size is not painted, and the finally block turns redraw back on even if
    // setBounds throws.
    if (control instanceof Slider && Platform2.isMac()) {
      /**
       * With redraw suspended, set the bounds with one extra pixel of height first, then the
       * actual bounds.
       */
      control.setRedraw(false);
      try {
        control.setBounds(x, y, controlWidth, controlHeight + 1);
        control.setBounds(x, y, controlWidth, controlHeight);
      } finally {
        control.setRedraw(true);
      }
    } else {
      setBounds(x, y, controlWidth, controlHeight, control);
    }
  }

  public static void setBounds(
      int x, int y, int width, int height, @NotNull final Control control
  ) {
    final Rectangle bounds = control.getBounds();
    // Calls setBounds only when a coordinate or a size differs.
    if (bounds.width != width || bounds.height != height || bounds.x != x || bounds.y != y) {
      control.setBounds(x, y, width, height);
    }
  }

  public static boolean isMinimumSizeRequest(Composite parent) {
    // Only Boolean.TRUE counts; an absent flag or any other value means false.
    return Boolean.TRUE.equals(parent.getData(LayoutUtil.MINIMUM_SIZE_REQUEST_DATA));
  }

  public static void configureTree(@NotNull Tree tree) {
    if (Platform2.isWindows()) {
      tree.setFont(tree.getDisplay().getSystemFont());
    }
  }
}
