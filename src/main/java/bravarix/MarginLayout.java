/*
 * Lays out a composite's single child inset by a fixed margin on every side. computeSize ignores
 * the size hints. With zero or several children, computeSize reports only the margins and layout
 * places nothing.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

final class MarginLayout extends Layout {
	private final int margin;

	public MarginLayout(int margin) {
		this.margin = margin;
	}

	@Override
	protected Point computeSize(Composite parent, int wHint, int hHint, boolean flushCache) {
		// For example, a margin of 5 with a child preferring 100x20 gives 110x30.
		int w = 2 * margin;
		int h = 2 * margin;

		Control[] children = parent.getChildren();
		if (children.length == 1) {
			Point size = LayoutUtil.getPreferredSize(children[0]);
			w += size.x;
			h += size.y;
		}

		return new Point(w, h);
	}

	@Override
	protected void layout(Composite parent, boolean flushCache) {
		Control[] children = parent.getChildren();
		if (children.length == 1) {
			Control child = children[0];
			Point childSize = LayoutUtil.getSize(child, flushCache);
			Point parentSize = parent.getSize();

			// The child fills the parent minus the margins but never shrinks below its own size.
			// For example, a 200x50 parent with margin 5 and a 100x20 child gives bounds
			// 5,5,190,40.
			LayoutUtil.setBounds(
				margin, margin,
				Math.max(childSize.x, parentSize.x - 2 * margin),
				Math.max(childSize.y, parentSize.y - 2 * margin),
				child);
		}
	}
}
