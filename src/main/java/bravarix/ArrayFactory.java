package bravarix;

import java.util.List;

import org.eclipse.jgit.diff.MyersDiff;

/**
 * Computes the edits between the two sides of a {@link DiffSequence}.
 */
public final class ArrayFactory {

    private final DiffSequence sequence;

    private final SequenceComparator comparator;

    private final DiffLimits limits;

    public ArrayFactory(DiffSequence sequence, SequenceComparator comparator, DiffLimits limits) {
        this.sequence = sequence;
        this.comparator = comparator;
        this.limits = limits;
    }

    public static String[] newStringArray(int length) {
        return new String[length];
    }

    /**
     * @return the edits from side A to side B, as JGit {@link org.eclipse.jgit.diff.Edit}s
     */
    public List compute() throws DiffException {
        if (sequence.lengthA() > limits.maxLength || sequence.lengthB() > limits.maxLength) {
            throw new DiffException("Too large to compare: " + sequence.lengthA() + " and " + sequence.lengthB() + " elements");
        }
        return MyersDiff.INSTANCE.diff(comparator, comparator.a, comparator.b);
    }
}
