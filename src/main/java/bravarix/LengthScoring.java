/*
 * Scores a line pair by length: a match earns the token's length and a mismatch costs the longer
 * length.
 */
package bravarix;

import java.util.Objects;

public class LengthScoring implements Scoring {
	private final int gapScore;

	public LengthScoring(int gapScore) {
		this.gapScore = gapScore;
	}

	@Override
	public int score(HashedToken one, HashedToken another) {
		// For example "abc" against "abc" gives 3, and "ab" against "abcd" gives -4. The hash
		// check short-circuits most unequal pairs.
		return one.hash == another.hash && Objects.equals(one.value, another.value) ? one.length : -Math.max(one.length, another.length);
	}

	@Override
	public int getGapScore() {
		return gapScore;
	}
}
