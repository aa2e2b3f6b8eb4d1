/*
 * Composite whose preferred size is always the width and height of the rectangle it was given,
 * whatever the hints or children; MessageType sizes it to the overlay icon and paints into it.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/* package */class IconComposite extends Composite {
    final Rectangle bounds;
    final MessageType owner;

    /* package */ IconComposite(MessageType owner, Composite parent, int style, Rectangle bounds) {
        super(parent, style);
        this.owner = owner;
        this.bounds = bounds;

    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean chgFlag) {
        return new Point(bounds.width, bounds.height);
    }
}
