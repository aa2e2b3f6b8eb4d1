/*
 * Chooses where a local-alignment traceback starts and where it stops, optionally limited to a
 * window of line indices. select scans the score matrix inside the window and returns every cell
 * holding the highest score. filterDirections ends a walk at zero scores, and can also end it once
 * the walk reaches the start row.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

public class BoundedPathSelector implements PathSelector {
	/**
	 * Bounds are 0-based line indices and inclusive, and null means unbounded. Matrix row r holds
	 * line r-1, hence the +1 conversions in select.
	 */
	private final Integer startRow;
	private final Integer endRow;
	private final Integer startColumn;
	private final Integer endColumn;
	private final boolean doNotGoBeyondCursor;

	public BoundedPathSelector(Integer startRow, Integer endRow, Integer startColumn, Integer endColumn, boolean doNotGoBeyondCursor) {
		this.startRow = startRow;
		this.endRow = endRow;
		this.startColumn = startColumn;
		this.endColumn = endColumn;
		this.doNotGoBeyondCursor = doNotGoBeyondCursor;
	}

	@Override
	public List<Cell> select(int[][] scores) {
		// For example startRow 4 becomes matrix row 5. Row and column 0 are the border and are
		// never chosen.
		int scoresStartRow = startRow == null ? 1 : 1 + startRow;
		Assertions.isTrue(1 <= scoresStartRow && scoresStartRow <= scores.length);

		int scoresEndRow = endRow == null ? scores.length - 1 : 1 + endRow;
		Assertions.isTrue(0 <= scoresEndRow && scoresEndRow <= scores.length);

		int scoresStartColumn = startColumn == null ? 1 : 1 + startColumn;
		Assertions.isTrue(1 <= scoresStartColumn && scoresStartColumn <= scores[0].length);


		int scoresEndColumn = endColumn == null ? scores[scoresEndRow].length - 1 : 1 + endColumn;
		Assertions.isTrue(0 <= scoresEndColumn && scoresEndColumn <= scores[0].length);


		List<Cell> cellList = new ArrayList<>();

		int currentMax = Integer.MIN_VALUE;

		for (int i = scoresStartRow; i <= scoresEndRow; i++) {
			for (int j = scoresStartColumn; j <= scoresEndColumn; j++) {
				int score = scores[i][j];

				// All cells sharing the maximum are kept in row-major order. For example scores 3,
				// 5, 5 in one row give the last two cells, because the 3 is cleared when the first
				// 5 appears.
				if (score >= currentMax) {
					if (score > currentMax) {
						cellList.clear();
					}
					currentMax = score;
					cellList.add(new Cell(i, j));
				}
			}
		}

		return cellList;
	}

	@Override
	public byte filterDirections(int row, int column, int score, byte direction) {
		// Stopping at matrix rows up to startRow means the last line consumed is
		// leftLines[startRow]. Aligned left lines therefore never begin before the cursor.
		if (doNotGoBeyondCursor && startRow != null && row <= startRow) {
			return 0;
		}

		// A zero score marks the start of a local alignment, so the walk ends there.
		if (score == 0) {
			return 0;
		}

		return direction;
	}
}
