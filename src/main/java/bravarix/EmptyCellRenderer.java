/*
 * Cell renderer that keeps the base class's text, command and parent but reports no size of its
 * own and draws nothing: computeSize returns null and paintCell returns 0.
 */
package bravarix;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

class EmptyCellRenderer extends CellRenderer {

	final BravaRixFrame state;

	EmptyCellRenderer(BravaRixFrame state, String text, boolean disabled, Action command,
			Composite parent) {
		super(text, disabled, command, parent);
		this.state = state;
	}

	@Override
	protected @Nullable Point computeSize(int available) {
		return null;
	}

	@Override
	protected int paintCell(int x, int y, int size, int y2, GC gc) {
	    return 0;
	}

}
