/*
 * Turns the match and change values on DiffEntry2 rows into BlameHighlight kinds for the blame
 * table. toMatchType picks each highlight from a match kind and a change status. The per-side
 * methods read the left, center or right pair, and when showOriginal is false they drop the
 * status, so only match kinds are shown. The Object overrides from AbstractBlameColors just cast
 * and delegate.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

public class BlameTableModel extends AbstractBlameColors {

    @Nullable
    static BlameHighlight getMatchType(DiffEntry2 item){
        // Takes the first side whose match or status is set, trying left, then center, then right.
        // A side counts as set if either of its two values is non-null. Unlike the per-side
        // methods, this ignores showOriginal.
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
        // A match kind always wins over a status. With match inPlace and status removed the result
        // is MatchInPlace. With no match and status added it is ChangeAdded. With both null it is
        // null.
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

    /**
     * The per-side methods read this on each call, so changing it affects the next refresh without
     * rebuilding any entries.
     */
    private boolean showOriginal = true;

    public BlameTableModel(Composite parent, BlameColors colors) {
        super(parent, colors);
    }

    @Override
    @Nullable
    public DiffEntry2 lineAt(int lineIndex, ItemModel owner) {
        // Assumes every item in the owner model is a DiffEntry2; anything else fails the cast.
        return (DiffEntry2) owner.itemAt(lineIndex);
    }

    protected BlameHighlight highlightOf(DiffEntry2 item) {
        return toMatchType(item.getLeftMatch(), showOriginal ? item.getStatus() : null);
    }

    protected BlameHighlight editedHighlight(DiffEntry2 item) {
        return toMatchType(item.getCenterMatch(), showOriginal ? item.getSourceStatus() : null);
    }

    protected BlameHighlight addedHighlight(DiffEntry2 item) {
        return toMatchType(item.getRightMatch(), showOriginal ? item.getTargetStatus() : null);
    }

    protected boolean isCommitterHighlighted(DiffEntry2 item) {
        return item.isModified();
    }

    protected boolean hasEditedLines(DiffEntry2 item) {
        // Parsed as leftChanged || (showOriginal && renamed), so a rename counts only while
        // original changes are shown.
        return item.isLeftChanged() || showOriginal && item.isRenamed();
    }

    protected boolean hasAddedLines(DiffEntry2 item) {
        // Same pattern as hasEditedLines, using the right side and the copied flag.
        return item.isRightChanged() || showOriginal && item.isCopied();
    }

    @Nullable
    protected List getLineParents(DiffEntry2 entry) {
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
    protected List getLineParents(Object item) {
        return getLineParents((DiffEntry2)item);
    }

    @Override
    protected boolean hasAddedLines(Object item) {
        return hasAddedLines((DiffEntry2)item);
    }

    @Override
    protected boolean hasEditedLines(Object item) {
        return hasEditedLines((DiffEntry2)item);
    }

    @Override
    protected boolean isCommitterHighlighted(Object item) {
        return isCommitterHighlighted((DiffEntry2)item);
    }

    @Override
    protected BlameHighlight addedHighlight(Object item) {
        return addedHighlight((DiffEntry2)item);
    }

    @Override
    protected BlameHighlight editedHighlight(Object item) {
        return editedHighlight((DiffEntry2)item);
    }

    @Override
    protected BlameHighlight highlightOf(Object item) {
        return highlightOf((DiffEntry2)item);
    }
}
