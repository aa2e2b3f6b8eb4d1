/*
 * Column base that wraps measuring and painting in the debug switches. measure reads both text
 * switches and records whether painting is skipped, and paintLink checks that flag. measure must
 * run before paintLink in each paint so the flag reflects the current settings. Subclasses
 * implement computeWidth and paintColumn instead.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class SkippableColumn extends RowColumn {

    protected abstract int computeWidth( @NotNull final RowModel rowModel, final int lineNo, final boolean usePixelImage, final GC gc, final Display display, final Event event );

    protected abstract void paintColumn( final LinkSource link, @NotNull final RowModel rowModel, final int lineNo, final int lineX, final int lineY, final int width, final int rowsPerPage, final int lineHeight, final boolean selected, final boolean emboss, final boolean usePixelImage, final Color foreColor, final Color disabledForeground, final GC gc, final Display display, final Event event );

    /**
     * Set in measure and read in paintLink; one value applies to every row of a paint.
     */
    private boolean skipPainting;

    @Override
    protected final int measure( @NotNull final RowModel rowModel, final int lineNo, final boolean usePixelImage, final GC gc, final Display display, final Event event ) {
        final boolean skipPreparing = GraphRowRenderer.skipPreparingTextProperty.getValue();
        skipPainting = GraphRowRenderer.skipDrawingTextProperty.getValue() || skipPreparing;
        if( skipPreparing ) {
            // Fixed 10-pixel width, so the layout still reserves space without preparing any text.
            return 10;
        }

        return computeWidth( rowModel, lineNo, usePixelImage, gc, display, event );
    }

    @Override
    protected final void paintLink( final LinkSource link, @NotNull final RowModel rowModel, final int lineNo, final int lineX, final int lineY, final int width, final int rowsPerPage, final int lineHeight, final boolean selected, final boolean usePixelImage, final boolean emboss, final Color foreColor, final Color disabledForeground, final GC gc, final Display display, final Event event ) {
        if( skipPainting ) {
            return;
        }

        // Here emboss comes before usePixelImage, matching the order of paintColumn's parameters.
        paintColumn( link, rowModel, lineNo, lineX, lineY, width, rowsPerPage, lineHeight, selected, emboss, usePixelImage, foreColor, disabledForeground, gc, display, event  );
    }

}
