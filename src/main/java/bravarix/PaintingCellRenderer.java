/*
 * Cell renderer that requests a square of the available size and paints its cell data through
 * CellPainter with the blame model's priority.
 */
package bravarix;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

class PaintingCellRenderer extends CellRenderer {

	final BravaRixFrame state;

	PaintingCellRenderer(BravaRixFrame state, String text, boolean disabled, Action command,
			Composite parent) {
		super(text, disabled, command, parent);
		this.state = state;
	}

	@Override
	protected Point computeSize(int available) {
		return new Point(available, available);
	}

	@Override
	protected int paintCell(int x, int y, int size, int y2, GC gc) {
		// The side is clamped to y2 so the drawing fits the cell.
		CellPainter.paint(state.blameModel.getPriority(), x, y, Math.min(size, y2), gc, getCellData());
	    return 0;
	}

}
