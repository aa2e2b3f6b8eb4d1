/*
 * Lays out and paints a row of columns for the graph table. paintCell runs first in each paint: it
 * measures every visible, enabled column and adds a 3-pixel gap on each side. The remaining width
 * goes to the single column that reports a negative width, and the background mode is read.
 * paintRows then walks the same columns left to right, clipping to each one, filling backgrounds
 * by mode and selection, and letting each column paint its rows. Copy text and link lookups visit
 * the same visible, enabled columns in list order.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.IntProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class GraphRowRenderer implements RowRenderer {

    /**
     * Fills one column's backgrounds and returns the color used for each painted row, so the
     * column can draw on a matching background. The array has clientAreaHeight / lineHeight + 1
     * slots; for height 100 and line height 18 that gives 6, which covers a partly visible last
     * row.
     */
    public static Color [] paintBackgrounds( final int x, final int width, final int top,
        final List <LinkSource> items, final Set <LinkSource> selection, final int firstVisibleLine, final int clientAreaHeight, final int lineHeight,
        final Color backgroundColor, final Color stripeColor, final Color selectionColor, final GC gc, final int cellIndex, final int auxiliaryIndex, final int backgroundMode ) {
        final int paintedCells = clientAreaHeight / lineHeight + 1;
        final Color [] rowColors = new Color[ paintedCells ];

        // Modes other than 0 to 3 paint no base background, so each slot stays null unless its row
        // is selected.
        if( backgroundMode == 0 ) {
            // paint a single background
            gc.setBackground( backgroundColor );
            gc.fillRectangle( x, top, width, clientAreaHeight );
            Arrays.fill( rowColors, backgroundColor );
        } else
        if( backgroundMode == 1 ) {
            // rows have different backgrounds
            int row = 0;
            int yOffset = top;
            // Each pass fills one line height. For height 100 and line height 18, yOffset runs 0,
            // 18, 36, 54, 72, 90, giving 6 rows, which matches the array size. Row parity includes
            // firstVisibleLine, so an item keeps its stripe when the view scrolls.
            while ( yOffset < top + clientAreaHeight ) {
                final Color color;
                final boolean oddRow = ( row + firstVisibleLine ) % 2 == 1;
                if( oddRow ) {
                    color = stripeColor;
                } else {
                    color = backgroundColor;
                }
                gc.setBackground( color );
                rowColors[ row ] = color;

                gc.fillRectangle( x, yOffset, width, lineHeight );
                yOffset += lineHeight;
                row++;
            }
        } else
        if( backgroundMode == 2 || backgroundMode == 3 ) {
            // background depends on the column's position relative to the graph column
            final Color color;
            if( backgroundMode == 2 ) {
                // Mode 2 stripes by distance from the graph column: with the graph at index 2,
                // columns 1 and 3 get the stripe color and columns 0, 2 and 4 get the base color.
                final int diff = Math.abs( auxiliaryIndex - cellIndex );
                if( diff % 2 == 1 ) {
                    color = stripeColor;
                } else {
                    color = backgroundColor;
                }
            } else {
                // Mode 3 leaves only the graph column on the base color and stripes all the
                // others.
                if( cellIndex == auxiliaryIndex ) {
                    color = backgroundColor;
                } else {
                    color = stripeColor;
                }
            }
            gc.setBackground( color );
            gc.fillRectangle( x, top, width, clientAreaHeight );
            Arrays.fill( rowColors, color );
        }

        int yOffset = top;
        // Selected rows are painted over whatever the mode filled. List index i is taken as screen
        // row i, and rows past the array are skipped.
        for( int i = 0; i < items.size() && i < paintedCells; i++ ) {
            if( selection.contains( items.get( i ) ) ) {
                gc.setBackground( selectionColor );
                gc.fillRectangle( x, yOffset, width, lineHeight );
                rowColors[ i ] = selectionColor;
            }

            yOffset += lineHeight;
        }

        return rowColors;
    }

    /**
     * Debug switches; SkippableColumn reads the two text switches on each measure.
     */
    protected static final BooleanProperty skipDrawingTextProperty = new SkipDrawingTextProperty();
    static final BooleanProperty skipPreparingTextProperty = new SkipPreparingTextProperty();

    protected static final BooleanProperty skipDrawingGraphProperty = new SkipDrawingGraphProperty();

    /**
     * Default mode: alternating rows (1) on platforms that prefer them, otherwise dimmed
     * non-message columns (3).
     */
    public static final int DEFAULT_BACKGROUND = Platform2.prefersAlternatingRows() ? 1 : 3;

    private static final IntProperty backgroundProperty = new BackgroundProperty();
    /**
     * The constructor copies the caller's list, so later changes to that list do not add or
     * reorder columns.
     */
    private final List <RowColumn> columns;
    private final RowColumn graphColumn;
    /**
     * Set by paintCell on each layout and used by paintRows.
     */
    private int backgroundMode;

    protected GraphRowRenderer( final List <RowColumn> columns, final RowColumn graphColumn ) {
        // The graph column must be one of the columns; forEachColumn needs it to find the
        // auxiliary index.
        Assertions.assertTrue( columns.contains( graphColumn ) );
        this.columns = new ArrayList <>( columns );
        this.graphColumn = graphColumn;
    }

    @Override
    public final int paintCell( final RowModel rowModel, final int width, final int lineNo, final boolean usePixelImage, final GC gc, final Display display, final Event event ) {
        // At most one column may report a negative width; that flexible column takes the space
        // left over.
        RowColumn flexColumn = null;
        int flexRowColNo = 0;

        int lineX = 0;
        for( final RowColumn column : columns ) {
            if( column.visible && column.isEnabled() ) {
                lineX += 3; // gap
                if( column instanceof AbstractGraphCell ) {
                    // The returned offset is the x where the last visible AbstractGraphCell column
                    // starts, after its leading gap, or 0 if there is none.
                    flexRowColNo = lineX;
                }

                final int columnWidth = column.measure( rowModel, lineNo, usePixelImage, gc, display, event );
                // A fixed-width column stores its width for painting and moves x forward.
                if( columnWidth >= 0 ) {
                    column.width = columnWidth;
                    lineX += columnWidth;
                } else {
                    // A second flexible column fails this assertion.
                    Assertions.assertTrue( flexColumn == null );
                    flexColumn = column;
                }
                lineX += 3; // gap
            }
        }

        if( flexColumn != null ) {
            // Leftover width, never negative: for width 500 and 420 pixels used by the other
            // columns and all gaps, the flexible column gets 80.
            flexColumn.width = Math.max( 0, width - lineX );
        }

        // The mode is read again on every layout, so a changed setting takes effect at the next
        // paint.
        backgroundMode = backgroundProperty.resolve( DEFAULT_BACKGROUND );
        return flexRowColNo;
    }

    @Override
    public void paintRows( final List <LinkSource> links, final RowModel rowModel, final Set <LinkSource> selection, final int firstVisibleLine, final int rowsPerPage, final int clientAreaHeight, final int lineHeight, final boolean emboss, final boolean usePixelImage, final Color foreColor, final Color disabledForeground, final Color disabledBackground, final Color backgroundColor, final Color selectedForeground, final Color selectionBackground, final GC gc, final Display display, final Event event ) {
        // Top y of the painted rows, in client coordinates.
        final int top = firstVisibleLine *  lineHeight;

        // The original clip is saved here and restored after all columns, so per-column clipping
        // does not carry over.
        final Rectangle clipping = gc.getClipping();
        forEachColumn(0, ( columnView, gridColumnIndex, auxGridColumnIndex, colNo, x ) -> {
            // Each column's slot is its width plus both 3-pixel gaps, the same step forEachColumn
            // uses to move x.
            final int dx = columnView.width + 6;
            gc.setClipping( x, top, dx, clientAreaHeight );

            // Backgrounds are filled before the column paints. The returned per-row colors become
            // the GC background for each paintLink call.
            final Color [] rowBackgrounds = paintBackgrounds(
                x, dx, top,
                links, selection, firstVisibleLine, clientAreaHeight, lineHeight,
                backgroundColor, selectedForeground, selectionBackground,
                gc,
                gridColumnIndex, auxGridColumnIndex, backgroundMode
            );

            // The column-wide hook runs first (a no-op unless overridden), then the per-row loop;
            // content starts after the 3-pixel leading gap.
            columnView.paintRows( links, x + 3, top, columnView.width, lineHeight, usePixelImage, emboss, foreColor, backgroundColor, gc, event );

            int lineNo = 0;
            int lineY = top;
            // Stops at the end of the client area or of the list, whichever comes first. The
            // height bound keeps lineNo inside rowBackgrounds.
            while ( lineY < top + clientAreaHeight && lineNo < links.size() ) {
                final LinkSource linkSource = links.get( lineNo );
                final boolean marked = selection.contains( linkSource );
                // Selected rows use disabledBackground for both text colors.
                final Color custForeColor = marked ? disabledBackground : foreColor;
                final Color foreground = marked ? disabledBackground : disabledForeground;

                gc.setBackground( rowBackgrounds[ lineNo ] );
                columnView.paintLink( linkSource, rowModel, lineNo, x + 3, lineY, columnView.width, rowsPerPage, lineHeight, marked, usePixelImage, emboss, custForeColor, foreground, gc, display, event );

                lineY += lineHeight;
                lineNo++;
            }
        } );
        gc.setClipping( clipping );
    }

    /**
     * The first pass finds the graph column's index among visible, enabled columns, or -1 if it is
     * hidden. The second pass visits those columns, with x starting at headerWidth and growing by
     * each width plus 6.
     */
    private void forEachColumn( final int headerWidth, final ColumnVisitor visitor ) {
        int auxGridColumnIndex = -1;
        int count = 0;
        for( final RowColumn columnView : columns ) {
            if( columnView.visible && columnView.isEnabled() ) {
                if( columnView == graphColumn ) {
                    auxGridColumnIndex = count;
                }
                count++;
            }
        }

        int colRefNo = 0;
        int xOffset = headerWidth;
        int gridColumnIndex = 0;

        for( final RowColumn columnView : columns ) {
            if( columnView.visible && columnView.isEnabled() ) {
                // gridColumnIndex and colRefNo always hold the same value.
                visitor.iterate( columnView, gridColumnIndex, auxGridColumnIndex, colRefNo, xOffset );

                gridColumnIndex++;
                colRefNo++;
                xOffset += columnView.width + 6;
            }
        }
    }

    @Override
    public void dispose() {
        // Only visible, enabled columns are disposed.
        for( final RowColumn columnView : columns ) {
            if( columnView.visible && columnView.isEnabled() ) {
                columnView.dispose();
            }
        }
    }

    @Override
    public final void appendLink( @NotNull final LinkSource linkSource, final int clientAreaY, @NotNull final NoticeBuilder cellRenderer, @NotNull final BooleanFlag onlyMessageCell ) {
        forEachColumn(0, ( columnView, gridColumnIndex, auxGridColumnIndex, colRefNo, x ) -> {
            // A column matches when the coordinate lies from its x to x plus its width, both ends
            // included. Values in the 6-pixel gap after a column match no column.
            if( x <= clientAreaY && clientAreaY <= x + columnView.width ) {
                columnView.appendLink( linkSource, clientAreaY, cellRenderer, onlyMessageCell );
            }
        } );
    }

    @Override
    public void appendText( @NotNull final LinkSource linkSource, final StringBuilder builder ) {
        // A tab goes before every visible column except the first, and each item ends with a
        // newline; three columns give "a\tb\tc\n".
        boolean tabbed = false;
        for( final RowColumn columnView : columns ) {
            if( columnView.visible && columnView.isEnabled() ) {
                if( tabbed ) {
                    builder.append( '\t' );
                } else {
                    tabbed = true;
                }
                columnView.appendText( linkSource, builder );
            }
        }

        builder.append( '\n' );
    }

    /**
     * Mode from the last paintCell call; 0 before the first layout.
     */
    public int getBackgroundMode() {
        return backgroundMode;
    }

}
