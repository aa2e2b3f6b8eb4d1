/*
 * Scrolled composite whose preferred size never exceeds half the display in either direction, so
 * long dialog details scroll instead of enlarging the dialog.
 */
package bravarix;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/* package */class ClampedScrollComposite extends ScrolledComposite {
    final MessageDialog dialog;

    /* package */ ClampedScrollComposite(MessageDialog dialog, Composite parent, int style) {
        super(parent, style);
        this.dialog = dialog;
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean chgFlag) {
        Point size = super.computeSize(wHint, hHint, chgFlag);

        // Keep the scroll composite at most half the size of the display
        Rectangle bounds = getDisplay().getBounds();
        // Each axis is capped separately: on a 1920x1080 display, a preferred size of 1200x300
        // becomes 960x300.
        if (size.x > bounds.width / 2) {
            size.x = bounds.width / 2;
        }
        if (size.y > bounds.height / 2) {
            size.y = bounds.height / 2;
        }
        return size;
    }
}
