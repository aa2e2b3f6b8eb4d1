/*
 * Strategy for SequenceAligner.traceback: select returns the cells to trace back from, and
 * filterDirections can remove direction bits at a cell, where 0 ends the walk.
 */
package bravarix;

import java.util.List;

public interface PathSelector {
	List<Cell> select(int[][] scores);
	byte filterDirections(int row, int column, int score, byte direction);
}
