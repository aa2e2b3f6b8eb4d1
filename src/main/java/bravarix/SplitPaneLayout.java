/*
 * Sizes a SplitPane as both panes end to end along its orientation plus a fixed 4-pixel sash. It
 * places the first pane, the sash and the second pane in that order, and the first pane takes the
 * pane's ratio of the space left after the sash. handleSashSelection turns a sash drag position
 * into a new clamped ratio and lays the pane out again, so the ratio is the only state that
 * carries the split from one layout to the next.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;

/**
 * Places the two panes of a SplitPane on either side of its sash, dividing the space by the
 * pane's ratio; dragging the sash changes the ratio.
 */
final class SplitPaneLayout extends Layout {
	private static final int SASH_SIZE = 4;

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		final SplitPane pane = (SplitPane) composite;
		final boolean horizontal = pane.getOrientation() == SWT.HORIZONTAL;
		int along = SASH_SIZE;
		int across = 0;
		for (Control control : new Control[]{pane.getFirstPane(), pane.getSecondPane()}) {
			if (control == null)
				continue;
			final Point size = LayoutUtil.getSize(control, flushCache);
			// Along the orientation the sizes add up, and across it the larger one wins; e.g.
			// horizontal panes of 100x50 and 200x80 give 304x80.
			along += horizontal ? size.x : size.y;
			across = Math.max(across, horizontal ? size.y : size.x);
		}
		final Point result = horizontal ? new Point(along, across) : new Point(across, along);
		if (wHint != SWT.DEFAULT)
			result.x = wHint;
		if (hHint != SWT.DEFAULT)
			result.y = hHint;
		return result;
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		final SplitPane pane = (SplitPane) composite;
		final Rectangle area = pane.getClientArea();
		final boolean horizontal = pane.getOrientation() == SWT.HORIZONTAL;
		final int total = Math.max(0, (horizontal ? area.width : area.height) - SASH_SIZE);
		// E.g. a horizontal area 404 pixels wide with ratio 0.25: total 400 and first 100, so the
		// sash covers 100..104 and the second pane is 300 wide from 104.
		final int first = (int) Math.round(total * pane.getRatio());
		final Control firstPane = pane.getFirstPane();
		final Control secondPane = pane.getSecondPane();
		if (horizontal) {
			if (firstPane != null)
				firstPane.setBounds(area.x, area.y, first, area.height);
			pane.getSash().setBounds(area.x + first, area.y, SASH_SIZE, area.height);
			if (secondPane != null)
				secondPane.setBounds(area.x + first + SASH_SIZE, area.y, total - first, area.height);
		} else {
			if (firstPane != null)
				firstPane.setBounds(area.x, area.y, area.width, first);
			pane.getSash().setBounds(area.x, area.y + first, area.width, SASH_SIZE);
			if (secondPane != null)
				secondPane.setBounds(area.x, area.y + first + SASH_SIZE, area.width, total - first);
		}
	}

	void handleSashSelection(@NotNull Event event, @NotNull SplitPane pane) {
		final Rectangle area = pane.getClientArea();
		final boolean horizontal = pane.getOrientation() == SWT.HORIZONTAL;
		final int total = (horizontal ? area.width : area.height) - SASH_SIZE;
		// Skipping when no space is left avoids dividing by zero or by a negative total.
		if (total <= 0)
			return;
		// The sash's new offset in the client area, divided by the free space, gives the ratio
		// clamped to 0..1; e.g. offset 100 of 400 gives 0.25.
		final int position = horizontal ? event.x - area.x : event.y - area.y;
		pane.setRatio(Math.max(0.0, Math.min(1.0, (double) position / total)));
		pane.layout(true);
	}
}
