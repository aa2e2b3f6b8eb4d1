/*
 * Scoring rule for line pairs: score of aligning two tokens, and the amount added for each gap
 * step.
 */
package bravarix;

public interface Scoring {
	int score(HashedToken one, HashedToken another);
	int getGapScore();
}
