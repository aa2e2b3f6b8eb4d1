/*
 * A sortable column that renders each row's date through the configured DateFormat and compares
 * rows by that date.
 */
package bravarix;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A FilteredTree column that shows a row's date in the configured date format and sorts by it.
 */
public abstract class DateColumnBase extends SortableColumn {
    private final Context dateFormat;

    protected DateColumnBase(@NotNull String id, @NotNull Context dateFormat) {
        super(id);
        this.dateFormat = dateFormat;
    }

    @Nullable
    protected abstract Date getCellDate(@NotNull Object value);

    @Override
    protected void renderCell(@NotNull Object value, @NotNull CellRenderer2 renderer) {
        final Date date = getCellDate(value);
        // A null date leaves the cell empty.
        if (date != null) {
            renderer.append(dateFormat.getSettings().getDateFormat().format(date));
        }
    }

    @Override
    public int compare(@NotNull Object left, @NotNull Object right, boolean descending) {
        // The inner call compares the two dates, and the outer call receives !descending to apply
        // the sort direction.
        return CompareUtil.compare(CompareUtil.compare(getCellDate(left), getCellDate(right)), !descending);
    }
}
