/*
 * Scores a line pair with fixed values: one for equal tokens and one for unequal ones, plus a
 * fixed gap score.
 */
package bravarix;

import java.util.Objects;

public class SimpleScoring implements Scoring {
	private final int matchScore;
	private final int mismatchScore;
	private final int gapScore;

	public SimpleScoring(int matchScore, int mismatchScore, int gapScore) {
		this.matchScore = matchScore;
		this.mismatchScore = mismatchScore;
		this.gapScore = gapScore;
	}

	@Override
	public int score(HashedToken one, HashedToken another) {
		// For example with (2, -1, -2), equal lines give 2 and unequal lines give -1. Tokens with
		// different hashes are rejected without comparing their values.
		return one.hash == another.hash && Objects.equals(one.value, another.value) ? matchScore : mismatchScore;
	}

	@Override
	public int getGapScore() {
		return gapScore;
	}
}
