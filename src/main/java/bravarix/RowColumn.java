/*
 * Base for one column of the graph table. The renderer asks the column for a width and stores it
 * in width. It then calls paintRows once and paintLink for each row. A column also supplies copy
 * text and link lookups. visible starts true, and only visible, enabled columns are laid out,
 * painted or disposed.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class RowColumn {

    /**
     * Width last assigned by GraphRowRenderer.paintCell; used for painting and for the x layout.
     */
    int width;
    boolean visible;
    /**
     * Never changed in this class, so isEnabled returns true unless a subclass overrides it.
     */
    private boolean enabled = true;

    protected RowColumn() {
        visible = true;
    }

    /**
     * Returns the column's pixel width, or a negative value to ask for the space the other columns
     * leave over.
     */
    @NotNull
    protected abstract int measure( @NotNull final RowModel rowModel, final int lineNo, final boolean usePixelImage, final GC gc, final Display display, final Event event );

    protected void paintRows( final List<LinkSource> links, final int lineX, final int top, final int width, final int lineHeight, final boolean usePixelImage, final boolean emboss, final Color foreColor, final Color backColor, final GC gc, final Event event ) {
        // does nothing by default; subclasses may override
    }

    protected abstract void paintLink( final LinkSource link, @NotNull final RowModel rowModel, final int lineNo, final int lineX, final int lineY, final int width, final int rowsPerPage, final int lineHeight, final boolean selected, final boolean usePixelImage, final boolean emboss, final Color foreColor, final Color disabledForeground, final GC gc, final Display display, final Event event );

    /**
     * Called when painting ends for visible, enabled columns, so they can release their resources.
     */
    protected abstract void dispose();

    protected void appendLink( final LinkSource linkSource, final int linkY, final CellRenderer2 cellRenderer, final BooleanFlag onlyMessageCell ) {
        // does nothing by default; subclasses may override
    }

    public abstract void appendText( final LinkSource linkSource, final StringBuilder builder );

    public boolean isEnabled() {
        return enabled;
    }

}
