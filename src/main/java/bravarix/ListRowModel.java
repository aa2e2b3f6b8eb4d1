/*
 * Row model over a fixed list of LinkSource rows, built anew for each paint by
 * AbstractNodeSelector. The counts are stored as given, and the line count follows the list size.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class ListRowModel implements RowModel {

    final int rowCount;
    final int columnCount;

    final List <LinkSource> rows;
    final AbstractNodeSelector owner;

    ListRowModel( final AbstractNodeSelector owner, final int rowCount, final int columnCount, final List <LinkSource> rows ) {
        this.owner = owner;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.rows = rows;
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getLineCount() {
        return rows.size();
    }

    @Nullable
    @Override
    public LinkSource getRow( final int linkNo ) {
        // No bounds check here; an index outside the list throws from List.get.
        return rows.get( linkNo );
    }

}
