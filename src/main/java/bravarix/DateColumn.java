/*
 * Date column of the file search result table; each cell shows the committer date from a
 * SearchHit's commit info, which may be null.
 */
package bravarix;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DateColumn extends DateColumnBase
{
    final FileSearchDialog dialog;

    DateColumn(FileSearchDialog dialog, String columnId, Context dateFormat)
    {
        super(columnId, dateFormat);
        this.dialog = dialog;
    }

    @Nullable
    protected Date getDate(@NotNull SearchHit value)
    {
        return value.getInfo().getCommitterDate();
    }

    @Override
    @Nullable
    protected Date getCellDate(@NotNull Object value)
    {
        // Rows must be SearchHit instances, otherwise the cast throws ClassCastException.
        return getDate((SearchHit)value);
    }
}
