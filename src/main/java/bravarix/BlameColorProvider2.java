/*
 * Supplies per-row colors for the blame table. Each DiffEntry2 covers exactly one row, and its
 * color comes from the highlight kind that BlameTableModel.getMatchType derives from the entry,
 * which is passed to AbstractBlameColors.colorFor.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlameColorProvider2 implements RowStyleProvider {

    private final BlameColors colors;

    protected BlameColorProvider2(@NotNull BlameColors colors) {
        this.colors = colors;
    }

    public int getLineStart(DiffEntry2 entry) {
        return entry.getIndex();
    }

    /**
     * The end is exclusive, so an entry at index 7 spans rows 7 to 8, which is a single row.
     */
    public int getLineEnd(DiffEntry2 entry) {
        return entry.getIndex() + 1;
    }

    @Nullable
    public Color getBackgroundColor(@NotNull DiffEntry2 entry) {
        // Null when the entry has neither a match nor a status on any side; no color is returned
        // then.
        BlameHighlight kind = BlameTableModel.getMatchType(entry);

        return kind != null ? AbstractBlameColors.colorFor(kind, colors, false, false) : null;
    }

    @Nullable
    public Color getFocusColor(@NotNull DiffEntry2 entry) {
        BlameHighlight kind = BlameTableModel.getMatchType(entry);

        // Same lookup as the background color, except that the last flag passed to colorFor is
        // true.
        return kind != null ? AbstractBlameColors.colorFor(kind, colors, false, true) : null;
    }

    /**
     * The Object overloads cast to DiffEntry2, so any other type throws ClassCastException.
     */
    @Override
    @Nullable
    public Color getFocusColor(@NotNull Object entry) {
        return getFocusColor((DiffEntry2)entry);
    }

    @Override
    @Nullable
    public Color getBackgroundColor(@NotNull Object entry) {
        return getBackgroundColor((DiffEntry2)entry);
    }

    @Override
    public int getLineEnd(Object entry) {
        return getLineEnd((DiffEntry2)entry);
    }

    @Override
    public int getLineStart(Object entry) {
        return getLineStart((DiffEntry2)entry);
    }
}
