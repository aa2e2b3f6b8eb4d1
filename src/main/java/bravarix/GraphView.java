package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The log graph view: the painter of its rows that are no commits, and the ref labels whose
 * filter its "reset-filter" link clears.
 */
class GraphView {
	@NotNull
	final RowPainter cellRenderer;
	@NotNull
	final AbstractGraphCell2 filterModel;

	GraphView(@NotNull RowPainter cellRenderer, @NotNull AbstractGraphCell2 filterModel) {
		this.cellRenderer = cellRenderer;
		this.filterModel = filterModel;
	}
}
