package bravarix;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/**
 * A fixed layout for the columns of a FilteredTree, used instead of packing them to content.
 */
public interface ColumnLayout {
    void apply(@NotNull Table table, @NotNull ColumnRegistry columns);
}
