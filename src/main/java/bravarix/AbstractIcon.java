/*
 * Base for small vector icons painted into a table cell from an SWT paint event. The icon's size
 * is a grid of units multiplied by a scale factor. paint centers the icon vertically in the given
 * row height, then hands the GC to the subclass's paintIcon with antialiasing switched on, and
 * restores the antialias setting afterwards.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

abstract class AbstractIcon implements PaintableIcon {

    protected final int widthUnits;
    protected final int heightUnits;
    protected final int scale;

    protected abstract void paintIcon( final int x, final int y, final GC gc, final Display display );

    protected AbstractIcon( final int widthUnits, final int heightUnits, final int scale ) {
        this.widthUnits = widthUnits;
        this.heightUnits = heightUnits;
        this.scale = scale;
    }

    @Override
    public void paint( final int x, final int y, final int height, @NotNull final Event event ) {
        final int iconX = x;
        // Centers the icon and rounds up: for height 20 and an icon 10 pixels high, (20 - 10 + 1)
        // / 2 = 5, so the icon starts 5 pixels below y.
        final int iconY = y + ( height - getHeight() + 1 ) /2;

        final GC gc = event.gc;
        // Background takes the current foreground color, so shapes the subclass fills come out in
        // the text color.
        gc.setBackground( gc.getForeground() );
        // In debug mode the icon's bounding box is shaded with translucent magenta; background and
        // full opacity are restored before the real icon is painted.
        if( CommitGraphIcons.DEBUG ) {
            final Color oldBackground = gc.getBackground();
            gc.setBackground( event.display.getSystemColor( SWT.COLOR_MAGENTA ) );
            gc.setAlpha( 40 );
            gc.fillRectangle( iconX, iconY, getWidth(), getHeight() );
            gc.setBackground( oldBackground );
            gc.setAlpha( 255 );
        }

        final int state = ScaleUtil.enableAntialias( gc );
        try {
            paintIcon( iconX, iconY, gc, event.display );
        } finally {
            ScaleUtil.restoreAntialias( gc, state );
        }
    }

    @Override
    public int getWidth() {
        return widthUnits * scale;
    }

    @Override
    public int getHeight() {
        return heightUnits * scale;
    }

}
