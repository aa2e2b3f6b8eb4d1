/*
 * Holds one aligned stretch produced by SequenceAligner.traceback: two equal-length line arrays,
 * the source ranges they came from, and the score of the cell the trace started at. Index k of
 * each array forms a pair, and a null entry means that side has a gap at that position.
 */
package bravarix;

public class AlignedBlock {
	private final String[] leftLines;
	private final String[] rightLines;
	private final int leftStart;
	private final int leftEnd;
	private final int rightStart;
	private final int rightEnd;
	private final int score;

	public AlignedBlock(String[] leftLines, String[] rightLines, int left1, int left2, int right1, int right2, int score) {
		// Equal lengths are required because the arrays are read pairwise, for example {"a", null}
		// against {"a", "b"} is a match followed by a right-only line.
		Assertions.isTrue(leftLines.length == rightLines.length);

		// The arrays are stored as given, so later changes to them by the caller show through the
		// getters.
		this.leftLines = leftLines;
		this.rightLines = rightLines;
		this.leftStart = left1;
		this.leftEnd = left2;
		this.rightStart = right1;
		this.rightEnd = right2;
		this.score = score;
	}

	@Override
	public String toString() {
		// For example "[1-2]x[2-3], score=5".
		return "[" + leftStart + "-" + leftEnd + "]" + "x" + "[" + rightStart + "-" + rightEnd + "]" + ", score=" + score;
	}

	public String[] getLeftLines() {
		return leftLines;
	}

	public String[] getRightLines() {
		return rightLines;
	}

	public int getLeftStart() {
		return leftStart;
	}

	public int getLeftEnd() {
		return leftEnd;
	}

	public int getRightStart() {
		return rightStart;
	}

	public int getRightEnd() {
		return rightEnd;
	}

	public int getScore() {
		return score;
	}
}
