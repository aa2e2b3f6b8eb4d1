/*
 * Aligns two line arrays with a dynamic-programming score matrix and reads aligned blocks back out
 * of it. align fills a scores matrix and a matching directions matrix, one row and column larger
 * than the inputs, using a CellScorer. traceback then walks the direction bits back from the cells
 * a PathSelector picks, collecting line pairs into AlignedBlock results. The matrices are built
 * once and can be traced several times with different selectors.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SequenceAligner {
	private final String[] leftLines;
	private final String[] rightLines;
	private final int[][] scores;
	private final byte[][] directions;

	public static int cellCount(String [] leftLines, String[] rightLines) {
		// Equals the number of interior cells that align fills, for example 100 by 200 lines gives
		// 20000.
		return leftLines.length * rightLines.length;
	}

	public static SequenceAligner align(String [] leftLines, String[] rightLines, CellScorer cellScorer) {
		// init; direction bits: 8 = diagonal, 4 = previous row, 2 = previous column, 0 = none
		final int[][] scores = new int[leftLines.length + 1][rightLines.length + 1];
		final byte[][] directions = new byte[leftLines.length + 1][rightLines.length + 1];

		scores[0][0] = 0;
		directions[0][0] = 0;

		// Border cells are filled only when the other side is non-empty. Otherwise they keep
		// Java's default 0.
		for (int i = 1; i <= leftLines.length && rightLines.length > 0; i++) {
			scores[i][0] = cellScorer.score(leftLines[i - 1], rightLines[0], i - 1, -1);
			// Column-0 cells point to the previous row, and row-0 cells to the previous column, so
			// a walk along a border can still reach (0,0).
			directions[i][0] = 4;
		}

		for (int j = 1; j <= rightLines.length && leftLines.length > 0; j++) {
			scores[0][j] = cellScorer.score(leftLines[0], rightLines[j - 1], -1, j - 1);
			directions[0][j] = 2;
		}

		// -- hashed lines
		HashedToken[] hashedLeft = new HashedToken[leftLines.length];
		for (int i = 0; i < hashedLeft.length; i++) {
			hashedLeft[i] = new HashedToken(leftLines[i]);
		}

		HashedToken[] hashedRight = new HashedToken[rightLines.length];
		for (int i = 0; i < hashedRight.length; i++) {
			hashedRight[i] = new HashedToken(rightLines[i]);
		}

		// traverse
		CellResult cellResult = new CellResult();

		// Rows are filled top to bottom and columns left to right, so all three neighbours are
		// final before each cell is computed.
		for (int i = 1; i <= leftLines.length; i++) {
			for (int j = 1; j <= rightLines.length; j++) {
				cellScorer.fillCell(
						hashedLeft[i - 1], hashedRight[j - 1],
						i - 1, j - 1,
						scores[i - 1][j - 1],
						scores[i - 1][j],
						scores[i][j - 1],
						cellResult);
				// fillCell must set both fields each time, because the same CellResult is reused
				// for every cell.
				scores[i][j] = cellResult.score;
				directions[i][j] = cellResult.direction;
			}
		}

		return new SequenceAligner(leftLines, rightLines, scores, directions);
	}


	private SequenceAligner(String[] leftLines, String[] rightLines, int[][] scores, byte[][] directions) {
		this.leftLines = leftLines;
		this.rightLines = rightLines;
		this.scores = scores;
		this.directions = directions;
	}

	@Nullable
	public AlignmentResult traceback(boolean leadToTheEnd, PathSelector pathSelector, @Nullable Integer cellLimit) {
		final List<Cell> maxCells = pathSelector.select(scores);
		// Returns null instead of tracing when too many start cells tie, for example 5 cells
		// against a limit of 3.
		if (cellLimit != null && maxCells.size() > cellLimit) {
			return null;
		}

		// get alignment
		List<AlignedBlock> alignedBlocks = new ArrayList<AlignedBlock>();
		for (Cell maxCell : maxCells) {
			final int score = scores[maxCell.row][maxCell.column];
			final int max = maxCell.row;
			final int maj = maxCell.column;

			List<AlignmentPath> pathQueue = new ArrayList<>();
			pathQueue.add(AlignmentPath.create(max, maj));
			// Paths are handled first in, first out, and forks are appended as they are found.
			while (pathQueue.size() > 0) {
				AlignmentPath path = pathQueue.remove(0);

				List<String> lefts = path.leftLines;
				List<String> rights = path.rightLines;

				int i = path.row;
				int j = path.column;

				while (i > 0 || j > 0) {
					int k = i;
					int l = j;

					byte direction = pathSelector.filterDirections(i, j, scores[i][j], directions[i][j]);
					// A zero from the selector ends this path where it stands.
					if (direction == 0) {
						break;
					}

					boolean wasMoveDone = false;

					// go diagonally
					if ((direction & 8) == 8) {
						k = i - 1;
						l = j - 1;
						lefts.add(leftLines[k]);
						rights.add(rightLines[l]);
						wasMoveDone = true;
					}

					// go vertically
					if ((direction & 4) == 4) {
						if (wasMoveDone) {
							if (leadToTheEnd) {
								// The clone already contains the diagonal pair just added, so its
								// last pair is replaced by the vertical alternative and it resumes
								// from (i-1, j).
								AlignmentPath clonedPath = AlignmentPath.extend(path, i - 1, j);
								clonedPath.leftLines.set(clonedPath.leftLines.size() - 1, leftLines[i - 1]);
								clonedPath.rightLines.set(clonedPath.rightLines.size() - 1, null);

								pathQueue.add(clonedPath);
							}
						} else {
							k = i - 1;
							lefts.add(leftLines[k]);
							rights.add(null);
							wasMoveDone = true;
						}
					}

					// go horizontally
					if ((direction & 2) == 2) {
						if (wasMoveDone) {
							if (leadToTheEnd) {
								AlignmentPath clonedPath = AlignmentPath.extend(path, i, j - 1);
								clonedPath.leftLines.set(clonedPath.leftLines.size() - 1, null);
								clonedPath.rightLines.set(clonedPath.rightLines.size() - 1, rightLines[j - 1]);

								pathQueue.add(clonedPath);
							}
						} else {
							l = j - 1;
							lefts.add(null);
							rights.add(rightLines[l]);
						}
					}

					i = k;
					j = l;
				}

				// Pairs were collected from the end backwards, so reversing puts them in top-down
				// order.
				Collections.reverse(lefts);
				Collections.reverse(rights);

				// This skips a start cell whose own direction was filtered to 0.
				if (lefts.size() <= 0 || rights.size() <= 0)  continue;

				// Ranges are 0-based and inclusive: the start is the row or column where the walk
				// stopped, and the end is one less than the path's starting cell. For example a
				// walk from (3,4) stopping at (1,2) gives left 1-2 and right 2-3.
				alignedBlocks.add(
						new AlignedBlock(
								lefts.toArray(new String[0]),
								rights.toArray(new String[rights.size()]),
								i - 1 + 1, path.row - 1,
								j - 1 + 1, path.column - 1,
								score));
			}
		}

		return new AlignmentResult(alignedBlocks);
	}
}
