/*
 * Callback for each visible, enabled column, given its indexes and x position.
 */
package bravarix;

interface ColumnVisitor {

    void iterate( final RowColumn columnView, final int gridColumnIndex, final int auxGridColumnIndex, final int colNo, final int x );

}
