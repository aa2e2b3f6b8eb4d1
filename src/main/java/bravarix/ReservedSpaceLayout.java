/*
 * Sizes and places a decorator's children: its label, while visible, is pinned to the right edge
 * and centred vertically, and every other child gets the remaining width. The preferred size adds
 * up the child widths plus a DPI-scaled gap after the label. It takes the tallest child's height
 * but never less than the reserved height.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;

/**
 * Lays out a decorated field: the field fills the width, the hint icon sits at its right while
 * visible, and the height is at least the decorator's reserved height.
 */
final class ReservedSpaceLayout extends Layout {
  private final MessageDecorator owner;

  ReservedSpaceLayout(@NotNull MessageDecorator owner) {
    this.owner = owner;
  }

  @Override
  protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
    int width = 0;
    int height = owner.reservedHeight;
    for (Control child : composite.getChildren()) {
      if (child == owner.label && !child.getVisible()) {
        continue;
      }
      final Point size = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
      // For example, a 100-wide field and a 16-wide label at factor 1 give 100 + 16 + 2 = 118.
      width += size.x + (child == owner.label ? gap(composite) : 0);
      height = Math.max(height, size.y);
    }
    return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : height);
  }

  @Override
  protected void layout(Composite composite, boolean flushCache) {
    final Rectangle area = composite.getClientArea();
    int right = area.x + area.width;
    if (owner.label != null && owner.label.getVisible()) {
      final Point size = owner.label.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
      right -= size.x;
      owner.label.setBounds(right, area.y + (area.height - size.y) / 2, size.x, size.y);
      right -= gap(composite);
    }
    for (Control child : composite.getChildren()) {
      if (child != owner.label) {
        // A child is never taller than the client area; in a 20-high area, a 14-high child is
        // placed at y + 3.
        final int height = Math.min(area.height, child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache).y);
        // Max(0, ...) keeps the width from going negative when the label takes more space than the
        // area has.
        child.setBounds(area.x, area.y + (area.height - height) / 2, Math.max(0, right - area.x), height);
      }
    }
  }

  private static int gap(@NotNull Composite composite) {
    return 2 * ScaleUtil.getDpiFactor(composite);
  }
}
