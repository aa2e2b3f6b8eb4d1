/*
 * Builds up the line pairs of one traceback walk in reverse order, together with the score-matrix
 * cell where the walk resumes. SequenceAligner appends to the lists while stepping back, and uses
 * extend to fork an alternative route that shares the steps taken so far.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

class AlignmentPath {

	final List<String> leftLines = new ArrayList<>();
	final List<String> rightLines = new ArrayList<>();

	final int row;
	final int column;

	protected static AlignmentPath create(int row, int column) {
		return new AlignmentPath(row, column);
	}

	/**
	 * The copy gets its own lists holding the source's entries, so the caller can overwrite its
	 * last pair without touching the source path.
	 */
	protected static AlignmentPath extend(AlignmentPath path, int row, int column) {
		AlignmentPath clonedPath = new AlignmentPath(row, column);
		clonedPath.leftLines.addAll(path.leftLines);
		clonedPath.rightLines.addAll(path.rightLines);
		return clonedPath;
	}

	private AlignmentPath(int row, int column) {
		this.row = row;
		this.column = column;
	}
}
