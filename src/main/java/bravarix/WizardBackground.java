/*
 * Draws the wizard's page names on a canvas, one name per row, with the current page in the
 * emphasized font. computeSize measures every name in the emphasized font, so the panel is wide
 * enough for whichever page is bold. It gives each row twice the text height, the same step that
 * paint advances by.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The wizard's side panel: lists the page titles, the current page in bold.
 */
final class WizardBackground extends Canvas {
  private final PageStack pages;

  WizardBackground(@NotNull final Color background, @NotNull final PageStack pages, @NotNull final Composite parent) {
    super(parent, SWT.NONE);
    this.pages = pages;
    setBackground(background);
    addListener(SWT.Paint, event -> paint(event.gc));
  }

  @Override
  public Point computeSize(final int wHint, final int hHint, final boolean changed) {
    // A GC must be disposed; the finally block releases it even if measuring throws.
    final GC gc = new GC(this);
    try {
      gc.setFont(UiThread.getFonts().getEmphasizedFont());
      int width = 0;
      int height = 0;
      for (WizardPage page = pages.first(); page != null; page = pages.next(page)) {
        final Point extent = gc.textExtent(page.getName());
        width = Math.max(width, extent.x);
        height += extent.y * 2;
      }
      // Any hint other than SWT.DEFAULT overrides the measured size.
      return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
    } finally {
      gc.dispose();
    }
  }

  private void paint(@NotNull final GC gc) {
    int y = 0;
    for (WizardPage page = pages.first(); page != null; page = pages.next(page)) {
      gc.setFont(page == pages.current() ? UiThread.getFonts().getEmphasizedFont() : getFont());
      gc.drawText(page.getName(), 0, y, true);
      // Each row advances by twice the name's height in the font set for it, which leaves a blank
      // line's space between names.
      y += gc.textExtent(page.getName()).y * 2;
    }
  }
}
