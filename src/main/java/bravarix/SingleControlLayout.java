/*
 * Lays out one known child control of a composite, pinning it at the origin and making it at least
 * as large as the composite. Both methods assert that the control is a child of the composite
 * being laid out.
 */
package bravarix;

import java.util.Arrays;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public final class SingleControlLayout extends Layout {

    private final Control control;

    public SingleControlLayout(Control control) {
        this.control = control;
    }

    protected Point computeSize(Composite composite, int widthHint, int heightHint, boolean flushCache) {
        Assertions.assertTrue(Arrays.asList(composite.getChildren()).contains(control));
        // Width and height hints are ignored; the preferred size of the control is returned as is.
        return LayoutUtil.getPreferredSize(control);
    }

    protected void layout(Composite composite, boolean flushCache) {
        Assertions.assertTrue(Arrays.asList(composite.getChildren()).contains(control));
        Point size = LayoutUtil.getSize(control, flushCache);
        Point clientSize = composite.getSize();
        // Each axis takes the larger of the control's size and the composite's size, e.g. 300x200
        // inside 250x400 becomes 300x400, so the control can extend past the composite.
        LayoutUtil.setBounds(0, 0, Math.max(size.x, clientSize.x), Math.max(size.y, clientSize.y), control);
    }
}
