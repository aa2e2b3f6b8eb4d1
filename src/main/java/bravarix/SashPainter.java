/*
 * Highlights a sash while the pointer is over it by drawing a 2-pixel line through its middle. The
 * constructor registers this object for mouse enter, mouse exit and paint on the sash; enter turns
 * the highlight on at once, while exit only schedules this object as a 200 ms timer, whose run
 * clears the highlight unless the pointer has come back in the meantime.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

class SashPainter implements Runnable, Listener {

    private final Sash sash;
    private boolean highlighted;
    private boolean mouseExited;

    /**
     * Creating the painter is enough to wire it up; callers need not keep a reference.
     */
    protected SashPainter(Sash sash) {
        this.sash = sash;
        sash.addListener(SWT.MouseEnter, this);
        sash.addListener(SWT.MouseExit, this);
        sash.addListener(SWT.Paint, this);
    }

    @Override
    public void handleEvent(Event event) {
        if (event.type == SWT.MouseEnter) {
            highlighted = true;
            // Resetting mouseExited cancels the effect of any timer already scheduled by a recent
            // exit.
            mouseExited = false;
            sash.redraw();
        }
        else if (event.type == SWT.MouseExit) {
            mouseExited = true;
            // The delay keeps the line from flickering when the pointer briefly leaves and
            // re-enters the sash.
            event.display.timerExec(200, this);
        }
        else if (event.type == SWT.Paint) {
            if (highlighted) {
                event.gc.setBackground(event.display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
                Point size = sash.getSize();
                // The line runs along the longer side; e.g. a 200x3 sash gets a 200x2 strip
                // starting at y 1.
                if (size.x > size.y) {
                    event.gc.fillRectangle(0, size.y / 2, size.x, 2);
                }
                else {
                    event.gc.fillRectangle(size.x / 2, 0, 2, size.y);
                }
            }
        }
    }

    @Override
    public void run() {
        // The timer can fire after the sash is gone, so a disposed sash is left alone.
        if (sash.isDisposed()) {
            return;
        }
        // A re-entry during the delay cleared this flag, so the highlight stays on.
        if (!mouseExited) {
            return;
        }
        highlighted = false;
        mouseExited = false;
        sash.redraw();
    }
}
