/*
 * Paints a branch label and a dual label as one unit, with the dual label pulled left so that its
 * notched tail overlaps the end of the branch label.
 */
package bravarix;

import org.eclipse.swt.graphics.GC;

class CombinedLabelCell extends GraphElement {

	final LabelPainter leftCell;
	final DualLabelCell rightCell;
	final AbstractGraphCell2 graph;
	
	CombinedLabelCell(AbstractGraphCell2 graph, AbstractGraphCell2 labeled, int depth, LabelPainter leftCell, DualLabelCell rightCell) {
		this.graph = graph;
		this.leftCell = leftCell;
		this.rightCell = rightCell;
		super(labeled, depth);
	}

	@Override
	public int paint(int x, int y, int depth, boolean alternate, RowStyle context, GC gc, boolean refColor) {
		int x1 = leftCell.paint(x, y, depth, true, context, gc, refColor);
		// Example: offset height 20 gives h1 5, so the dual label starts 8 px before the branch's
		// right edge and its body begins 3 px before it.
		int h1 = (int) (0.5F * offsetMinusThree(depth) / 2.0F);
		return rightCell.paint(x1 - h1 - 3, y, depth, true, context, gc, refColor);
	}
}
