/*
 * Holds a control's grid position, spans and grab and fill flags, all fixed at construction, plus
 * a cached default size. updateSize measures only when nothing is cached or when a flush is asked
 * for. reset empties the cache so that the next updateSize measures again.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Where a control sits in a TableGridLayout and how it fills its cell, with its cached size.
 */
final class CellData {
	private final int row;
	private final int column;
	private final int rowSpan;
	private final int columnSpan;
	private final boolean horizontalGrab;
	private final boolean verticalGrab;
	private final boolean horizontalFill;
	private final boolean verticalFill;
	/**
	 * Null until the first updateSize, and again after reset.
	 */
	private Point defaultSize;

	CellData(int row, int column, int rowSpan, int columnSpan,
	         boolean horizontalGrab, boolean verticalGrab, boolean horizontalFill, boolean verticalFill) {
		this.row = row;
		this.column = column;
		this.rowSpan = rowSpan;
		this.columnSpan = columnSpan;
		this.horizontalGrab = horizontalGrab;
		this.verticalGrab = verticalGrab;
		this.horizontalFill = horizontalFill;
		this.verticalFill = verticalFill;
	}

	int getRow() {
		return row;
	}

	int getColumn() {
		return column;
	}

	int getRowSpan() {
		return rowSpan;
	}

	int getColumnSpan() {
		return columnSpan;
	}

	boolean isHorizontalGrab() {
		return horizontalGrab;
	}

	boolean isVerticalGrab() {
		return verticalGrab;
	}

	boolean isHorizontalFill() {
		return horizontalFill;
	}

	boolean isVerticalFill() {
		return verticalFill;
	}

	void reset() {
		defaultSize = null;
	}

	void updateSize(@NotNull Control control, boolean flushCache) {
		// A cached size is reused unless flushCache is set, so a changed control keeps its old
		// size until a flush or a reset.
		if (defaultSize == null || flushCache)
			defaultSize = LayoutUtil.getSize(control, flushCache);
	}

	@NotNull
	Point getDefaultSize() {
		// Before any measuring, callers get a new 0×0 point instead of null.
		return defaultSize != null ? defaultSize : new Point(0, 0);
	}
}
