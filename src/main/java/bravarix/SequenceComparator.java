/*
 * Adapts a DiffSequence to JGit's comparator. The two Side objects carry only lengths, and equals
 * routes each index pair to the DiffSequence according to the sides the indexes belong to.
 */
package bravarix;

import org.eclipse.jgit.diff.Sequence;

/**
 * Compares the elements of a {@link DiffSequence} for JGit's diff algorithms. A
 * DiffSequence knows equality only, so all elements hash alike and equality decides.
 */
public final class SequenceComparator extends org.eclipse.jgit.diff.SequenceComparator<SequenceComparator.Side> {

    /**
     * The sides are told apart by reference against a and b, so only these two instances may be
     * passed in.
     */
    final Side a;

    final Side b;

    private final DiffSequence sequence;

    public SequenceComparator(DiffSequence sequence) {
        this.sequence = sequence;
        this.a = new Side(sequence.lengthA());
        this.b = new Side(sequence.lengthB());
    }

    @Override
    public boolean equals(Side first, int firstIndex, Side second, int secondIndex) {
        // Indexes on the same side compare within that side; otherwise equalsCross always gets the
        // side-a index first, so the arguments are swapped when first is b.
        if (first == second) {
            return first == a ? sequence.equalsWithinA(firstIndex, secondIndex) : sequence.equalsWithinB(firstIndex, secondIndex);
        }
        return first == a ? sequence.equalsCross(firstIndex, secondIndex) : sequence.equalsCross(secondIndex, firstIndex);
    }

    @Override
    public int hash(Side side, int index) {
        return 0;
    }

    static final class Side extends Sequence {
        private final int size;

        Side(int size) {
            this.size = size;
        }

        @Override
        public int size() {
            return size;
        }
    }
}
