/*
 * A canvas that paints an overview of a text scaled to its own height. It draws a shaded band for
 * the visible lines and a two-pixel mark for each annotated line. A line maps to y as line ×
 * height / lineCount, so the whole text fits the canvas. The setters store state and request a
 * redraw, and paint only reads that state.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

/**
 * The narrow strip beside a text panel: marks for the annotated lines and the visible line range,
 * both scaled to the strip's height.
 */
public final class ToggleArea extends Canvas {
  private final List<Integer> annotations = new ArrayList<>();
  @Nullable
  private AnnotationOptions options;
  private int lineCount;
  private int firstVisible;
  private int lastVisible;

  public ToggleArea(Composite parent) {
    // NO_BACKGROUND is safe here because paint fills the whole area itself before drawing
    // anything.
    super(parent, SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);
    addListener(SWT.Paint, e -> paint(e.gc));
  }

  public void setAnnotations(int lineCount, @Nullable Iterable<Integer> lines, @Nullable AnnotationOptions options) {
    this.lineCount = lineCount;
    this.options = options;
    annotations.clear();
    if (lines != null) {
      lines.forEach(annotations::add);
    }
    redraw();
  }

  public void setVisibleRange(int first, int last) {
    // Skips the redraw when the range hasn't changed.
    if (first == firstVisible && last == lastVisible) {
      return;
    }
    firstVisible = first;
    lastVisible = last;
    redraw();
  }

  int toY(int line, int height) {
    return lineCount <= 0 ? 0 : (int) ((long) line * height / lineCount);
  }

  private void paint(GC gc) {
    final Point size = getSize();
    gc.setBackground(getBackground());
    gc.fillRectangle(0, 0, size.x, size.y);
    // lastVisible is inclusive, so the band ends where line last+1 would start, and it is at least
    // one pixel high.
    if (lastVisible > firstVisible) {
      gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
      final int top = toY(firstVisible, size.y);
      gc.fillRectangle(0, top, size.x, Math.max(1, toY(lastVisible + 1, size.y) - top));
    }
    // The annotation colour comes from the options when they give one, and otherwise from the
    // canvas foreground.
    gc.setBackground(options != null && options.color != null ? options.color : getForeground());
    for (Integer line : annotations) {
      gc.fillRectangle(1, toY(line, size.y), Math.max(1, size.x - 2), 2);
    }
  }
}
