/*
 * Gives SWT a Layout whose computeSize and layout calls pass the composite and flush flag straight
 * to the wrapped TableGridLayout.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;

/**
 * Lets SWT drive a TableGridLayout as a composite's layout.
 */
final class GridLayoutAdapter extends Layout {
	private final TableGridLayout layout;

	GridLayoutAdapter(@NotNull TableGridLayout layout) {
		this.layout = layout;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		// The width and height hints are ignored, so the preferred size never depends on what the
		// parent offers.
		return layout.computeSize(composite, flushCache);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		layout.layout(composite, flushCache);
	}
}
