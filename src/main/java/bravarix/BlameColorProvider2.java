package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlameColorProvider2 implements ColorProvider {

    private final BlameColors colors;

    protected BlameColorProvider2(@NotNull BlameColors colors) {
        this.colors = colors;
    }

    public int getStartLine(DiffEntry2 entry) {
        return entry.getIndex();
    }

    public int getEndLine(DiffEntry2 entry) {
        return entry.getIndex() + 1;
    }

    @Nullable
    public Color getColor(@NotNull DiffEntry2 entry) {
        BlameHighlight kind = BlameTableModel.getMatchType(entry);

        return kind != null ? AbstractBlameColors.colorFor(kind, colors, false, false) : null;
    }

    @Nullable
    public Color getHighlightColor(@NotNull DiffEntry2 entry) {
        BlameHighlight kind = BlameTableModel.getMatchType(entry);

        return kind != null ? AbstractBlameColors.colorFor(kind, colors, false, true) : null;
    }

    @Override
    @Nullable
    public Color getHighlightColor(@NotNull Object entry) {
        return getHighlightColor((DiffEntry2)entry);
    }

    @Override
    @Nullable
    public Color getColor(@NotNull Object entry) {
        return getColor((DiffEntry2)entry);
    }

    @Override
    public int getEndLine(Object entry) {
        return getEndLine((DiffEntry2)entry);
    }

    @Override
    public int getStartLine(Object entry) {
        return getStartLine((DiffEntry2)entry);
    }
}
