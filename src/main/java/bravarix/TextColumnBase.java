package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A FilteredTree column that shows the plain text a subclass gives for a row and sorts by it.
 */
public abstract class TextColumnBase extends SortableColumn {
    protected TextColumnBase(@NotNull String id) {
        super(id);
    }

    @Override
    @Nullable
    public abstract String getText(@NotNull Object value);

    @Override
    protected void renderCell(@NotNull Object value, @NotNull CellRenderer2 renderer) {
        renderer.append(getText(value));
    }

    @Override
    public int compare(@NotNull Object left, @NotNull Object right, boolean descending) {
        return CompareUtil.compare(CompareUtil.compare(getText(left), getText(right)), !descending);
    }
}
