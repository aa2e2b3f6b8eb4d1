/*
 * Splits its client area between the first two visible child controls with a draggable sash
 * between them. The weight field holds the share of space given to the first pane and is updated
 * from sash drags; PaneLayout divides the area by it and hides the sash unless exactly two panes
 * exist. The style field keeps the sash's own style bits, which are the reverse of the pane
 * orientation: side-by-side panes use a vertical sash.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;
import org.jetbrains.annotations.Nullable;

public final class SashPane extends Composite {

    /**
     * Sash thickness scales with the display density, e.g. 3 pixels at factor 1 and 6 at factor 2.
     */
    public static int computeSashSize(Composite parent) {
        return 3 * ScaleUtil.getDpiFactor(parent);
    }

    /**
     * Holds the sash style: SMOOTH from the constructor plus one orientation bit, inverted
     * relative to getOrientation.
     */
    private int style;

    private @Nullable Control control;

    private Sash sash;
    /**
     * Fraction of space after the sash given to the first pane; 0.5 splits it evenly.
     */
    private double weight = 0.5;

    public SashPane(Composite parent, int style) {
        // Only text direction bits reach the composite; SMOOTH is kept for the sash and the
        // orientation bits go to setOrientation.
        super(parent, style & (SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT));
        this.style = style & SWT.SMOOTH;
        setOrientation(style & (SWT.HORIZONTAL | SWT.VERTICAL));
        // Installed through super because the layout must always be the inner PaneLayout.
        super.setLayout(new PaneLayout());
    }

    private void createSash() {
        // Changing orientation replaces the sash, since an SWT sash's orientation is fixed when it
        // is created.
        if (sash != null) sash.dispose();
        sash = new Sash(this, style);
        // Raises the sash to the top of the z-order so panes never cover it; panes() filters it
        // out of the children anyway.
        sash.moveAbove(null);
        sash.addListener(SWT.Selection, event -> {
            Rectangle area = getClientArea();
            boolean horizontal = getOrientation() == SWT.HORIZONTAL;
            // Space available to the panes, excluding the sash thickness.
            int total = (horizontal ? area.width : area.height) - computeSashSize(this);
            if (total > 0) {
                // The sash position becomes a ratio, e.g. width 403 with a 3-pixel sash gives 400,
                // and dragging to x 100 yields weight 0.25; results are clamped to 0..1 and a
                // non-positive total is ignored.
                setWeight(Math.max(0.0, Math.min(1.0, (double) (horizontal ? event.x - area.x : event.y - area.y) / total)));
            }
        });
        new SashPainter(sash);
    }

    public double getWeight() {
        return weight;
    }

    /**
     * No range check here; the composite is laid out again at once.
     */
    public void setWeight(double weight) {
        this.weight = weight;
        layout(true);
    }

    @Override
    public void setOrientation(int orientation) {
        // A HORIZONTAL argument stores a VERTICAL sash bit, and any other value stores HORIZONTAL.
        style = (style & ~(SWT.HORIZONTAL | SWT.VERTICAL)) | (orientation == SWT.HORIZONTAL ? SWT.VERTICAL : SWT.HORIZONTAL);
        createSash();
        layout(true);
    }

    @Override
    public String toString() {
        return (getOrientation() == SWT.HORIZONTAL ? "horizontal" : "vertical") + " sash";
    }

    public int getOrientation() {
        // Reads the stored sash bit back in pane terms, undoing the inversion made by
        // setOrientation.
        return (style & SWT.VERTICAL) != 0 ? SWT.HORIZONTAL : SWT.VERTICAL;
    }

    @Nullable
    public Control getControl() {
        return control;
    }

    private final class PaneLayout extends Layout {
        private Control[] panes() {
            // Takes visible children other than the sash in getChildren order and ignores all
            // after the second.
            return java.util.Arrays.stream(getChildren()).filter(c -> c != sash && c.getVisible()).limit(2).toArray(Control[]::new);
        }

        @Override
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
            boolean horizontal = getOrientation() == SWT.HORIZONTAL;
            // The sash thickness only counts when both panes exist, matching layout, which hides
            // the sash otherwise.
            int along = panes().length == 2 ? computeSashSize(SashPane.this) : 0;
            int across = 0;
            for (Control pane : panes()) {
                Point size = pane.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
                along += horizontal ? size.x : size.y;
                across = Math.max(across, horizontal ? size.y : size.x);
            }
            Point result = horizontal ? new Point(along, across) : new Point(across, along);
            // Each hint overrides its own dimension only, so a width hint still leaves the
            // computed height.
            return new Point(wHint != SWT.DEFAULT ? wHint : result.x, hHint != SWT.DEFAULT ? hHint : result.y);
        }

        @Override
        protected void layout(Composite composite, boolean flushCache) {
            Control[] panes = panes();
            Rectangle area = getClientArea();
            // The sash is hidden with fewer than two panes, and a single pane takes the whole
            // client area.
            sash.setVisible(panes.length == 2);
            if (panes.length < 2) {
                if (panes.length == 1) panes[0].setBounds(area);
                return;
            }
            boolean horizontal = getOrientation() == SWT.HORIZONTAL;
            int size = computeSashSize(SashPane.this);
            int total = Math.max(0, (horizontal ? area.width : area.height) - size);
            // e.g. width 403, sash 3 and weight 0.5 give total 400 and first 200, so the sash sits
            // at 200 and the second pane starts at 203 with width 200.
            int first = (int) Math.round(total * weight);
            if (horizontal) {
                panes[0].setBounds(area.x, area.y, first, area.height);
                sash.setBounds(area.x + first, area.y, size, area.height);
                // total minus first gives the second pane the rounding remainder, so the three
                // widths always add up to the available extent.
                panes[1].setBounds(area.x + first + size, area.y, total - first, area.height);
            } else {
                panes[0].setBounds(area.x, area.y, area.width, first);
                sash.setBounds(area.x, area.y + first, area.width, size);
                panes[1].setBounds(area.x, area.y + first + size, area.width, total - first);
            }
        }
    }
}
