/*
 * Name column of the file search result table: it renders a hit's repository path and orders rows
 * by that path, compared case-sensitively.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class NameColumn extends SortableColumn
{
    final FileSearchDialog dialog;

    NameColumn(FileSearchDialog dialog, String columnId)
    {
        super(columnId);
        this.dialog = dialog;
    }

    protected void fillCell(@NotNull SearchHit value, @NotNull CellRenderer2 notice)
    {
        ColumnFormatter.fillCell(value.getCommit(), notice);
    }

    public int compareByName(@NotNull SearchHit left, @NotNull SearchHit right, boolean descending)
    {
        int compare = PathComparator.SENSITIVE.compare(left.getCommit(), right.getCommit());
        // The helper is given the ascending flag, the inverse of descending, together with the raw
        // comparison.
        return CompareUtil.compare(compare, !descending);
    }

    @Override
    protected void renderCell(@NotNull Object value, @NotNull CellRenderer2 notice)
    {
        fillCell((SearchHit)value, notice);
    }

    @Override
    public int compare(@NotNull Object left, @NotNull Object right, boolean descending)
    {
        return compareByName((SearchHit)left, (SearchHit)right, descending);
    }
}
