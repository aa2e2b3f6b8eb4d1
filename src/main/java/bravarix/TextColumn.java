/*
 * Base for text columns. Before each row is drawn, it looks up the row's theme color key, sets
 * that color as the GC foreground, and then hands off to drawText. Subclasses override
 * getTextColorKey to color rows differently.
 */
package bravarix;

import com.miratra.app.gui.theme.ThemeHelper;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class TextColumn extends SkippableColumn {

    protected abstract void drawText( final LinkSource row, @NotNull final RowModel rowModel, final int lineNo, final int x, final int top, final int width, final int rowsPerPage, final int lineHeight, final boolean selected, final boolean usePixelImage, final boolean emboss, final Color foreColor, final Color backColor, final GC gc, final Display display, final Event event );

    @Override
    protected final void paintColumn( final LinkSource link, @NotNull final RowModel rowModel, final int lineNo, final int x, final int top, final int width, final int rowsPerPage, final int lineHeight, final boolean selected, final boolean usePixelImage, final boolean emboss, final Color backColor, final Color disabledForeground, final GC gc, final Display display, final Event event ) {
        final String textColorId = getTextColorKey( link );
        // The foreground is set before drawText, so text drawn with the GC's foreground uses the
        // theme color.
        gc.setForeground(  ThemeHelper.getColor( textColorId, display ) );
        drawText( link, rowModel, lineNo, x, top, width, rowsPerPage, lineHeight, selected, usePixelImage, emboss, backColor, disabledForeground, gc, display, event );
    }

    @NotNull
    protected String getTextColorKey( final LinkSource link ) {
        // Default key, which AbstractNodeSelector.registerColors registers as gray.
        return "graph.auxColumn.text";
    }

}
