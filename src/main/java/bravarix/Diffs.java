/*
 * Line diffs of two LineLists, computed with the histogram algorithm. The result covers both texts
 * in order, without gaps, and alternates runs of equal lines with the edits between them.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.SequenceComparator;

/**
 * Line diffs of two {@link LineList}s.
 */
final class Diffs {

    /**
     * Lines match by equals() and hash by hashCode(), so two lines that match also hash alike, as
     * the histogram diff requires.
     */
    private static final SequenceComparator<LineList> COMPARATOR = new SequenceComparator<LineList>() {
        @Override
        public boolean equals(LineList a, int ai, LineList b, int bi) {
            return a.lineAt(ai).equals(b.lineAt(bi));
        }

        @Override
        public int hash(LineList seq, int index) {
            return seq.lineAt(index).hashCode();
        }
    };

    private Diffs() {
    }

    /**
     * @return {@link Hunk}s that cover both texts in order: the changes and, between them, the
     * runs of equal lines
     */
    static List diff(LineList a, LineList b) {
        List<Hunk> hunks = new ArrayList<>();
        int endA = 0;
        int endB = 0;
        for (Edit edit : new HistogramDiff().diff(COMPARATOR, a, b)) {
            // A gap before an edit is a run of equal lines, so it becomes its own hunk.
            if (endA < edit.getBeginA()) {
                hunks.add(new Hunk(endA, edit.getBeginA(), endB, edit.getBeginB()));
            }
            hunks.add(new Hunk(edit.getBeginA(), edit.getEndA(), edit.getBeginB(), edit.getEndB()));
            endA = edit.getEndA();
            endB = edit.getEndB();
        }
        // Takes in the equal lines after the last edit. For example, with 5 lines in a, 6 in b and
        // one edit replacing A[2,3) with B[2,4), the hunks are (0,2,0,2), (2,3,2,4) and (3,5,4,6).
        if (endA < a.size() || endB < b.size()) {
            hunks.add(new Hunk(endA, a.size(), endB, b.size()));
        }
        return hunks;
    }
}
