package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.Sequence;

/**
 * The lines of a text, as a sequence that JGit's diff algorithms compare.
 */
final class LineList extends Sequence {

    private final List<LineText> lines = new ArrayList<>();

    void add(byte[] content) {
        lines.add(new LineText(content));
    }

    LineText lineAt(int index) {
        return lines.get(index);
    }

    @Override
    public int size() {
        return lines.size();
    }
}
