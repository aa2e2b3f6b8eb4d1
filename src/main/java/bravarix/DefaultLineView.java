/*
 * Paints 1-based line numbers, right-aligned, for the lines of the group that are currently
 * visible.
 */
package bravarix;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The plain column beside a line view's text: the numbers of the visible lines.
 */
final class DefaultLineView extends ContentWidget {

  private static final int GAP = 4;

  @NotNull private final GroupItem group;

  DefaultLineView(@NotNull Composite parent, @NotNull GroupItem group) {
    super(parent);
    this.group = group;
  }

  @Override
  protected int computeWidth(GC gc) {
    // The width fits the widest number plus a gap on each side. For example, 250 items measure
    // "250", and an empty group still measures "1".
    return gc.textExtent(String.valueOf(Math.max(1, group.getItemCount()))).x + 2 * GAP;
  }

  @Override
  protected void paint(GC gc) {
    final int width = getSize().x;
    // The last painted line is clamped to the last item, so rows past the end get no number.
    final int last = Math.min(group.getLastVisibleLine(), group.getItemCount() - 1);
    for (int i = group.getFirstVisibleLine(); i <= last; i++) {
      final String number = String.valueOf(i + 1);
      // Each number is right-aligned GAP pixels before the right edge, at its line's pixel offset.
      gc.drawString(number, width - GAP - gc.textExtent(number).x, group.getLinePixel(i), true);
    }
  }
}
