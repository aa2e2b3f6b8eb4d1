/*
 * Composite with two panes divided by a sash whose layout and drag handling live in an inner
 * SplitPaneLayout. The sash is created first in the constructor, and the panes are taken as the
 * second and third children. Orientation and layout are fixed once constructed: the overriding
 * setters only check the widget. ratio holds the split fraction for the layout to use.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;
import org.jetbrains.annotations.Nullable;

public final class SplitPane extends Composite {

    private final Sash sash;

    /**
     * Sash style bits: the orientation here is inverted from getOrientation, plus BORDER and
     * SMOOTH when requested.
     */
    private int styleBits;
    private double ratio = 0.5;

    public SplitPane(Composite parent, int style) {
        super(parent, maskStyle(style));
        SplitPaneLayout layout = new SplitPaneLayout();
        super.setLayout(layout);
        // A VERTICAL request stores a HORIZONTAL sash bit and anything else stores VERTICAL.
        styleBits = (style & SWT.VERTICAL) != 0 ? SWT.HORIZONTAL : SWT.VERTICAL;
        if ((style & SWT.BORDER) != 0) {
            styleBits |= SWT.BORDER;
        }
        if ((style & SWT.SMOOTH) != 0) {
            styleBits |= SWT.SMOOTH;
        }
        sash = new Sash(this, styleBits);
        // Drag events go to the layout, which receives this pane to act on.
        sash.addListener(SWT.Selection, event -> layout.handleSashSelection(event, this));

        // Adds hover highlighting to the sash.
        new SashPainter(sash);
    }

    public int getOrientation() {
        return (styleBits & SWT.VERTICAL) != 0 ? SWT.HORIZONTAL : SWT.VERTICAL;
    }

    @Override
    public int getStyle() {
        int style = super.getStyle();
        // Reports orientation and SMOOTH in the style, since the composite itself was only created
        // with text direction bits.
        style |= getOrientation() == SWT.VERTICAL ? SWT.VERTICAL : SWT.HORIZONTAL;
        if ((styleBits & SWT.SMOOTH) != 0) {
            style |= SWT.SMOOTH;
        }
        return style;
    }

    @Override
    public void setOrientation(int orientation) {
        // Only checks the widget; the orientation set at construction cannot be changed.
        checkWidget();
    }

    @Override
    public void setLayout(Layout layout) {
        // Any replacement layout is ignored, so the split layout installed in the constructor
        // stays.
        checkWidget();
    }

    @Nullable
    Control getFirstPane() {
        Control[] children = getChildren();
        // Index 0 is the sash, created in the constructor before any pane, so panes start at index
        // 1.
        return children.length > 1 ? children[1] : null;
    }

    @Nullable
    Control getSecondPane() {
        Control[] children = getChildren();
        return children.length > 2 ? children[2] : null;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        // Only values from 0 to 1 pass the assertion; the ratio is stored without triggering a new
        // layout.
        Assertions.assertTrue(MathUtil.isBetween(0.0, ratio, 1.0));
        this.ratio = ratio;
    }

    Sash getSash() {
        return sash;
    }

    // Only the text direction bits are passed on to the composite.
    private static int maskStyle(int style) {
        int mask = SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT;
        return style & mask;
    }
}
