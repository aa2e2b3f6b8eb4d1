/*
 * Table view that shows rows of LinkSource items through a RowRenderer. At the start of each paint
 * it wraps the visible links in a new ListRowModel and asks the renderer to lay out its columns.
 * It then delegates row painting, row previews and copy text to the same renderer. The renderer
 * returns an x offset during layout; getCellAt subtracts it, so hit tests line up only after
 * onPaintStart has run. The class also registers the theme color keys the graph uses.
 */
package bravarix;

import java.util.List;
import java.util.Set;

import com.miratra.app.gui.theme.ThemeColors;
import com.miratra.app.gui.theme.ThemeHelper;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.Nullable;

public class AbstractNodeSelector extends TableView {

    /**
     * Copy shortcut, the accelerator modifier plus C, checked in handleKeyDown.
     */
    private static final Descriptor copyShortcut = Descriptor.of( ImageKind.ACCELERATOR_MODIFIER, 'C' );

    /**
     * Registers every graph color key with a default. Keys given to putSystemColor take a system
     * color number; the others take a fixed RGB or a palette color. Connector colors 1 to 7 are
     * base hues toned down through createColor.
     */
    public static void registerColors( final ThemeColors theme ) {
        theme.putSystemColor( "graph.dot", 2 );

        theme.putSystemColor( "graph.connector.available", 2 );
        theme.putColor( "graph.connector.unavailable", GraphPalette.mediumGray );
        theme.putSystemColor( "graph.connector.head", 2 );
        theme.putColor( "graph.connector.canonical", GraphPalette.paleBlue );
        theme.putColor( "graph.connector.multiple", GraphPalette.shadow );
        theme.putColor( "graph.connector.other", GraphPalette.mediumGray );
        theme.putColor( "graph.connector.1", createColor( 128, 255, 0, 0.7, 0.7 ) );
        theme.putColor( "graph.connector.2", createColor( 0, 0, 255, 0.6, 0.9 ) );
        theme.putColor( "graph.connector.3", createColor( 255, 128, 0, 0.6, 0.95 ) );
        theme.putColor( "graph.connector.4", createColor( 192, 0, 192, 0.5, 0.9 ) );
        theme.putColor( "graph.connector.5", createColor( 0, 128, 255, 0.7, 0.8 ) );
        theme.putColor( "graph.connector.6", createColor( 255, 255, 0, 0.8, 0.7 ) );
        theme.putColor( "graph.connector.7", createColor( 0, 255, 64, 0.8, 0.7 ) );

        theme.putColor( "graph.tag", new ThemeColor( 255, 241, 191 ) );
        theme.putColor( "graph.branch.local", new ThemeColor( 217, 255, 217 ) );
        theme.putColor( "graph.branch.remote", new ThemeColor( 255, 255, 217 ) );
        theme.putColor( "graph.branch.auxiliary", new ThemeColor( 230, 230, 255 ) );
        theme.putColor( "graph.branch.other", new ThemeColor( 216, 216, 216 ) );
        theme.putColor( "graph.ref.border", ThemeColor.GRAY_36 );

        theme.putColor( "graph.headarrow", new ThemeColor( 64, 128, 64 ) );
        theme.putColor( "graph.truncatedRefs", new ThemeColor( 216, 216, 216 ) );
        theme.putSystemColor( "graph.disabledForeground", 33 );
        theme.putSystemColor( "graph.disabledBackground", 25 );
        theme.putSystemColor( "graph.text", 2 );
        theme.putSystemColor( "graph.aheadForeground", 4 );
        theme.putSystemColor( "graph.behindForeground", 6 );
        theme.putSystemColor( "graph.dotOuterSelected", 27 );
        theme.putSystemColor( "graph.connectorSelected", 27 );
        theme.putColor( "graph.auxColumn.text", ThemeColor.GRAY );
    }

    private final RowRenderer renderer;
    /**
     * Rebuilt on each onPaintStart and read by paintRows afterwards; null until the first paint.
     */
    private RowModel rowModel;
    /**
     * Never changed in this class, so it is true for every layout and paint call to the renderer.
     */
    private boolean usePixelImage = true;

    /**
     * X offset returned by renderer.paintCell; getCellAt shifts the client-area x by this amount.
     */
    private int graphOffset;

    public AbstractNodeSelector( final Composite parent, final RowRenderer renderer ) {
        super( parent );

        this.renderer = renderer;

        // Tags the control with the "graph" skin class for theming.
        ThemeHelper.setSkinClass( "graph", getControl() );
    }

    @Override
    @Nullable
    public CellLocation getCellAt( final int clientAreaX, final int clientAreaY ) {
        // Moves x into renderer coordinates before the table hit test; y passes through unchanged.
        return super.getCellAt( clientAreaX - graphOffset, clientAreaY );
    }

    protected void appendLink( final LinkSource linkSource, final int clientAreaY, final CellRenderer2 cellRenderer, final BooleanFlag onlyMessageCell ) {
        renderer.appendLink( linkSource, clientAreaY, (NoticeBuilder)cellRenderer, onlyMessageCell );
    }

    @Override
    protected void onPaintStart( final int cellWidth, final int cellHeight, final List links, final int clientWidth, final int firstLineVisible, final GC gc, final Event event ) {
        rowModel = new ListRowModel(
            this,
            cellWidth,
            cellHeight,
            links
        );

        // Layout pass: the renderer measures its columns and returns the offset. This must come
        // before paintRows, which reads rowModel.
        graphOffset = renderer.paintCell( rowModel, clientWidth, firstLineVisible, usePixelImage, gc, event.display, event );
    }

    @Override
    protected void paintRows( final List links, final Set selection, final int rowsPerPage, final int clientAreaHeight, final int lineHeight, final boolean emboss, final Color foreColor, final Color disabledForeground, final Color disabledBackground, final Color backgroundColor, final Color selectedForeground, final Color selectionBackground, final GC gc, final Event event ) {
        // With no rows, nothing is painted and the renderer is not called.
        if( links.isEmpty() ) {
            return;
        }

        // The first visible line is passed as 0, so the renderer computes its top offset as 0 and
        // paints rows from y = 0.
        renderer.paintRows( links, rowModel, selection, 0, rowsPerPage, clientAreaHeight, lineHeight, emboss, usePixelImage, foreColor, disabledForeground, disabledBackground, backgroundColor, selectedForeground, selectionBackground, gc, event.display, event );
    }

    @Override
    protected void onPaintEnd() {
        // Releases the renderer's column resources once each paint ends.
        renderer.dispose();
    }

    @Override
    public void handleKeyDown( final Event event ) {
        // Acts only when no earlier handler has cancelled the event. Clearing doit after the copy
        // stops any further handling of the key.
        if( event.doit && copyShortcut.matches( event ) ) {
            copyToClipboard( event.display );
            event.doit = false;
        } else {
            // Every other key goes to the table's default handling.
            super.handleKeyDown( event );
        }
    }

    private void copyToClipboard( final Display display ) {
        // The raw cast assumes every selected item is a LinkSource.
        final List <LinkSource> items = (List)getSelectedItems();
        // An empty selection leaves the clipboard untouched.
        if( items.isEmpty() ) {
            return;
        }

        final StringBuilder builder = new StringBuilder();
        // The renderer appends each selected item's text in selection order, and the whole text is
        // copied at once.
        for( final LinkSource linkSource : items ) {
            appendText( linkSource, builder );
        }
        ScaleUtil.copyToClipboard( builder.toString(), display );
    }

    private void appendText( final LinkSource linkSource, final StringBuilder builder ) {
        renderer.appendText( linkSource, builder );
    }

    /**
     * Scales the saturation and value of the base RGB by the two factors and wraps the result in a
     * ThemeColor. For example, connector 1 starts from (128, 255, 0) with both factors at 0.7.
     */
    private static ThemeColor createColor( final int r, final int g, final int b, final double saturationScale, final double valueScale ) {
        return new ThemeColor( ThemeColor.adjustRgb( new RGB( r, g, b ), (float)saturationScale, (float)valueScale ) );
    }

    @Override
    protected void fillRowPreview( final Object objectIdCommitDto, final int clientAreaY, final CellRenderer2 cellRenderer, final BooleanFlag onlyMessageCell ) {
        // Row previews reuse appendLink, casting the row object to LinkSource.
        appendLink( (LinkSource)objectIdCommitDto, clientAreaY, cellRenderer, onlyMessageCell );
    }

}
