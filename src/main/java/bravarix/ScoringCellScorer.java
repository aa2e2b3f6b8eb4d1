/*
 * Turns a Scoring into the local-alignment cell rule used by SequenceAligner. Border cells score
 * 0, and each interior cell takes the best of diagonal, previous-row and previous-column moves,
 * never going below 0.
 */
package bravarix;

public class ScoringCellScorer implements CellScorer {
	private final Scoring scoring;

	public ScoringCellScorer(Scoring scoring) {
		this.scoring = scoring;
	}

	@Override
	public int score(String leftLine, String rightLine, int i, int j) {
		// Only border cells reach this method, so the borders are all zero, as a local alignment
		// requires.
		Assertions.isTrue(i == -1 || j == -1);

		return 0;
	}

	@Override
	public void fillCell(HashedToken leftToken, HashedToken rightToken, int i, int j, int leftUpValue, int leftValue, int upValue, CellResult result) {
		// Uses the diagonal neighbour plus the pair score, and the two other neighbours plus the
		// gap score.
		int upLeftScore = leftUpValue + scoring.score(leftToken, rightToken);
		int leftScore = leftValue + scoring.getGapScore();
		int upScore = upValue + scoring.getGapScore();

		// For example diagonal 2 plus match 1 gives 3, and the other neighbours 2 and 1 with gap
		// -1 give 1 and 0. The result is 3 with only bit 8 set. If all three candidates are
		// negative, the score is 0 and no bit is set.
		int score = Math.max(0, Math.max(upLeftScore, Math.max(leftScore, upScore)));
		// direction bits: 8 = diagonal, 4 = previous row, 2 = previous column
		byte direction = (byte) ((upLeftScore == score ? 8 : 0) |
				(leftScore == score ? 4 : 0) |
				(upScore == score ? 2 : 0));

		result.score = score;
		result.direction = direction;
	}
}
