/*
 * Treats two strings as character sequences for a diff, one element per char, and compares them by
 * exact char equality without any Equator.
 */
package bravarix;

public final class StringSequence implements Sized, DiffSequence {

    private final String textA;

    private final String textB;

    public StringSequence(String textA, String textB) {
        this.textA = textA;
        this.textB = textB;
    }

    /**
     * lengthA and sizeA both return the char count, so either can bound a loop over side A.
     */
    @Override
    public int lengthA() {
        return this.textA.length();
    }

    @Override
    public int lengthB() {
        return this.textB.length();
    }

    /**
     * Indices must be below each string's length, or charAt throws
     * StringIndexOutOfBoundsException; a surrogate pair counts as two elements.
     */
    @Override
    public boolean equalsCross(int indexA, int indexB) {
        return this.textA.charAt(indexA) == this.textB.charAt(indexB);
    }

    @Override
    public boolean equalsAB(int indexA, int indexB) {
        return this.equalsCross(indexA, indexB);
    }

    @Override
    public boolean equalsWithinA(int aIndex1, int aIndex2) {
        return this.textA.charAt(aIndex1) == this.textA.charAt(aIndex2);
    }

    @Override
    public boolean equalsWithinB(int bIndex1, int bIndex2) {
        return this.textB.charAt(bIndex1) == this.textB.charAt(bIndex2);
    }

    @Override
    public int sizeA() {
        return this.textA.length();
    }

    @Override
    public int sizeB() {
        return this.textB.length();
    }

}
