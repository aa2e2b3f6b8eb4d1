/*
 * Mutable result slot that a CellScorer writes one cell's score and direction bits into.
 * SequenceAligner reuses one instance for every cell.
 */
package bravarix;

public class CellResult {
	public int score;
	public byte direction;
}
