/*
 * A row and column in the score matrix, where row r and column c stand for leftLines[r-1] and
 * rightLines[c-1].
 */
package bravarix;

public class Cell {
	public final int row;
	public final int column;

	protected Cell(int row, int column) {
		this.row = row;
		this.column = column;
	}
}
