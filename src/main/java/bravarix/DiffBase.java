package bravarix;

/**
 * A {@link DiffSequence} over two arrays of IDs, equal elements having equal IDs below idCount.
 */
public abstract class DiffBase implements DiffSequence {

    private final int[] idsA;

    private final int[] idsB;

    protected DiffBase(int[] idsA, int[] idsB, int idCount) {
        this.idsA = idsA;
        this.idsB = idsB;
    }

    @Override
    public int lengthA() {
        return idsA.length;
    }

    @Override
    public int lengthB() {
        return idsB.length;
    }

    @Override
    public boolean equalsCross(int indexA, int indexB) {
        return idsA[indexA] == idsB[indexB];
    }
}
