/*
 * One row of the blame table, identified by its row index. It carries change statuses and match
 * kinds for three sides, along with several change flags. Two setters fill in the data, and
 * BlameTableModel and BlameColorProvider2 read it to choose highlights and colors.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

public class DiffEntry2 extends ListHolder {

    /**
     * True when any of the three statuses or three match kinds is set. The boolean flags such as
     * renamed or modified are not checked, so an entry with only flags set counts as unchanged.
     */
    public static boolean hasAnyChange(DiffEntry2 e) {
        return
            e.getStatus() != null ||
            e.getTargetStatus() != null ||
            e.getSourceStatus() != null ||
            e.getLeftMatch() != null ||
            e.getRightMatch() != null ||
            e.getCenterMatch() != null
                ;
    }


    private final int index;

    private ChangeStatus status;
    private ChangeStatus sourceStatus;
    private ChangeStatus targetStatus;
    private boolean renamed;
    private boolean copied;

    private MatchKind leftMatch;
    private MatchKind centerMatch;
    private MatchKind rightMatch;

    private boolean leftChanged;
    private boolean rightChanged;
    /**
     * Both setStatuses and setMatches write this field, so whichever setter runs last decides its
     * value.
     */
    private boolean modified;


    public DiffEntry2(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Nullable
    public ChangeStatus getStatus() {
        return status;
    }

    @Nullable
    public ChangeStatus getSourceStatus() {
        return sourceStatus;
    }

    @Nullable
    public ChangeStatus getTargetStatus() {
        return targetStatus;
    }

    public boolean isRenamed() {
        return renamed;
    }

    public boolean isCopied() {
        return copied;
    }

    @Nullable
    public MatchKind getLeftMatch() {
        return leftMatch;
    }

    @Nullable
    public MatchKind getCenterMatch() {
        return centerMatch;
    }

    @Nullable
    public MatchKind getRightMatch() {
        return rightMatch;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isLeftChanged() {
        return leftChanged;
    }

    public boolean isRightChanged() {
        return rightChanged;
    }


    /**
     * Replaces all three statuses at once; passing null for one of them clears it.
     */
    public void setStatuses(@Nullable ChangeStatus change, @Nullable ChangeStatus sourceChange, @Nullable ChangeStatus targetChange, boolean isOneChange, boolean isRenamed, boolean isCopied) {
        status = change;
        sourceStatus = sourceChange;
        targetStatus = targetChange;
        modified = isOneChange;
        renamed = isRenamed;
        copied = isCopied;
    }

    /**
     * Replaces all three match kinds together with the left and right change flags.
     */
    public void setMatches(@Nullable MatchKind left, @Nullable MatchKind center, @Nullable MatchKind right, boolean isOneChange, boolean isModifiedFromLeft, boolean isModifiedFromRight) {
        leftMatch = left;
        centerMatch = center;
        rightMatch = right;
        modified = isOneChange;
        leftChanged = isModifiedFromLeft;
        rightChanged = isModifiedFromRight;
    }
}
