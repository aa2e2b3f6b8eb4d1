package bravarix;

/**
 * The two sides that a diff is computed over, compared element by element.
 */
public interface DiffSequence {

    /**
     * The number of elements on side A that the diff runs over.
     */
    int lengthA();

    int lengthB();

    /**
     * Whether element indexA of A equals element indexB of B, both counted in lengthA/lengthB.
     */
    boolean equalsCross(int indexA, int indexB);

    boolean equalsAB(int indexA, int indexB);

    boolean equalsWithinA(int aIndex1, int aIndex2);

    boolean equalsWithinB(int bIndex1, int bIndex2);
}
