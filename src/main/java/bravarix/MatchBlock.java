/*
 * Holds one matched block between a left and a right text: start and end lines with columns for
 * each side, a left blame value, a right line value and a similarity score, all fixed at
 * construction.
 */
package bravarix;

public final class MatchBlock {

    final int leftStart;
    final int leftStartColumn;
    final int leftEnd;
    final int leftEndColumn;
    final int leftBlame;
    final int rightStart;
    final int rightStartColumn;
    final int rightEnd;
    final int rightEndColumn;
    final int rightLine;
    final double similarity;

    public MatchBlock(int leftStart, int leftStartColumn, int leftEnd, int leftEndColumn, int leftBlame,
                      int rightStart, int rightStartColumn, int rightEnd, int rightEndColumn, int rightLine, double similarity) {
        this.leftStart = leftStart;
        this.leftStartColumn = leftStartColumn;
        this.leftEnd = leftEnd;
        this.leftEndColumn = leftEndColumn;
        this.leftBlame = leftBlame;
        this.rightStart = rightStart;
        this.rightStartColumn = rightStartColumn;
        this.rightEnd = rightEnd;
        this.rightEndColumn = rightEndColumn;
        this.rightLine = rightLine;
        this.similarity = similarity;
    }

    /**
     * The source getters read the left side and the other getters the right side; columns,
     * leftBlame, rightLine and similarity have no getters and are read only through the
     * package-private fields.
     */
    public int getSourceFirstLine() {
        return leftStart;
    }

    public int getSourceLastLine() {
        return leftEnd;
    }

    public int getOtherFirstLine() {
        return rightStart;
    }

    public int getOtherLastLine() {
        return rightEnd;
    }
}
