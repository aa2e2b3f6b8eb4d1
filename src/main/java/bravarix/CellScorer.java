/*
 * Supplies the scores used by SequenceAligner.align: score for border cells, where one index is
 * -1, and fillCell for each interior cell given its three neighbours.
 */
package bravarix;

public interface CellScorer {
	int score(String one, String another, int i, int j);
	void fillCell(HashedToken leftToken, HashedToken rightToken, int i, int j, int leftUpValue, int leftValue, int upValue, CellResult result);
}
