package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * The column beside the text of a line view (line numbers, blame columns): it paints itself for
 * the visible lines and keeps the width its content needs.
 */
public abstract class ContentWidget extends org.eclipse.swt.widgets.Canvas {

  private int width;
  private boolean sizeChanged;

  protected ContentWidget(Composite parent) {
    super(parent, SWT.DOUBLE_BUFFERED);
    addPaintListener(e -> paint(e.gc));
  }

  protected abstract int computeWidth(GC gc);

  protected abstract void paint(GC gc);

  public final void recalculate() {
    final GC gc = new GC(this);
    final int newWidth;
    try {
      newWidth = computeWidth(gc);
    } finally {
      gc.dispose();
    }
    sizeChanged = newWidth != width;
    width = newWidth;
  }

  public final boolean isSizeChanged() {
    return sizeChanged;
  }

  public final int getWidth() {
    return width;
  }

  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : 0);
  }
}
