package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Lays out the children of a margin panel's container: the panel places them itself.
 */
final class PanelLayout extends Layout {

  private final AbstractMarginPanel panel;

  PanelLayout(AbstractMarginPanel panel) {
    this.panel = panel;
  }

  @Override
  protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
    final Point size = panel.computePanelSize();
    return new Point(wHint != -1 ? wHint : size.x, hHint != -1 ? hHint : size.y);
  }

  @Override
  protected void layout(Composite composite, boolean flushCache) {
    panel.layoutChildren();
  }
}
