package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A displayed row of the Navigation log's ref list: its item, its label and whether it stands for the rows left out.
 */
public final class RowEntry {
    public final BlameItem item;
    public final String text;
    public final boolean more;

    public RowEntry(@NotNull BlameItem item, @NotNull String text, boolean more) {
        this.item = item;
        this.text = text;
        this.more = more;
    }
}
