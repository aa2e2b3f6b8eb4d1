package bravarix;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

public class BlameTableModel extends AbstractBlameColors {

    @Nullable
    static BlameHighlight getMatchType(DiffEntry2 item){
        MatchKind match = item.getLeftMatch();
        ChangeStatus kind = item.getStatus();

        if (match == null && kind == null) {
            match = item.getCenterMatch();
            kind = item.getSourceStatus();
        }

        if (match == null && kind == null) {
            match = item.getRightMatch();
            kind = item.getTargetStatus();
        }

        return toMatchType(match, kind);
    }

    @Nullable
    private static BlameHighlight toMatchType(MatchKind match, ChangeStatus kind) {
        if (match == MatchKind.similarity) {
            return BlameHighlight.MatchSimilarity;
        }

        if (match == MatchKind.inPlace) {
            return BlameHighlight.MatchInPlace;
        }

        if (match == MatchKind.creation) {
            return BlameHighlight.MatchCreation;
        }

        if (kind == ChangeStatus.modified) {
            return BlameHighlight.ChangeModified;
        }

        if (kind == ChangeStatus.added) {
            return BlameHighlight.ChangeAdded;
        }

        if (kind == ChangeStatus.removed) {
            return BlameHighlight.ChangeRemoved;
        }

        return null;
    }

    private boolean showOriginal = true;

    public BlameTableModel(Composite parent, BlameColors colors) {
        super(parent, colors);
    }

    @Override
    @Nullable
    public DiffEntry2 getCellRanges(int lineIndex, RowSource owner) {
        return (DiffEntry2) owner.getRow(lineIndex);
    }

    protected BlameHighlight getLeftType(DiffEntry2 item) {
        return toMatchType(item.getLeftMatch(), showOriginal ? item.getStatus() : null);
    }

    protected BlameHighlight getCenterType(DiffEntry2 item) {
        return toMatchType(item.getCenterMatch(), showOriginal ? item.getSourceStatus() : null);
    }

    protected BlameHighlight getRightType(DiffEntry2 item) {
        return toMatchType(item.getRightMatch(), showOriginal ? item.getTargetStatus() : null);
    }

    protected boolean isModified(DiffEntry2 item) {
        return item.isModified();
    }

    protected boolean isLeftChanged(DiffEntry2 item) {
        return item.isLeftChanged() || showOriginal && item.isRenamed();
    }

    protected boolean isRightChanged(DiffEntry2 item) {
        return item.isRightChanged() || showOriginal && item.isCopied();
    }

    @Nullable
    protected List getLines(DiffEntry2 entry) {
        return entry.getList();
    }


    public boolean isShowOriginal() {
        return showOriginal;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    @Override
    @Nullable
    protected List getLines(Object item) {
        return getLines((DiffEntry2)item);
    }

    @Override
    protected boolean isRightChanged(Object item) {
        return isRightChanged((DiffEntry2)item);
    }

    @Override
    protected boolean isLeftChanged(Object item) {
        return isLeftChanged((DiffEntry2)item);
    }

    @Override
    protected boolean isModified(Object item) {
        return isModified((DiffEntry2)item);
    }

    @Override
    protected BlameHighlight getRightType(Object item) {
        return getRightType((DiffEntry2)item);
    }

    @Override
    protected BlameHighlight getCenterType(Object item) {
        return getCenterType((DiffEntry2)item);
    }

    @Override
    protected BlameHighlight getLeftType(Object item) {
        return getLeftType((DiffEntry2)item);
    }
}
