package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.Edit;

/**
 * Turns the edits of a diff into {@link Hunk}s; in {@link HunkMode#CHARACTERS} mode the
 * indexes are the character offsets of the sequence.
 */
public final class HunkBuilder {

    public HunkBuilder(DiffSequence sequence, HunkMode mode) {
        Assertions.check(mode == HunkMode.CHARACTERS);
    }

    public List build(List edits) {
        List hunks = new ArrayList<>(edits.size());
        for (Object o : edits) {
            Edit edit = (Edit) o;
            hunks.add(new Hunk(edit.getBeginA(), edit.getEndA(), edit.getBeginB(), edit.getEndB()));
        }
        return hunks;
    }
}
