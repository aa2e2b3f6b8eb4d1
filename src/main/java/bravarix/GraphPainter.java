package bravarix;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * Draws the lanes that pass through a graph row.
 */
final class GraphPainter {

	/**
	 * Draws a vertical line for each lane in its column and returns the width the lanes take.
	 */
	static int paintLanes(List lanes, int x, int y, int height, boolean highlighted, GC gc, StyleProvider palette, PaintInfo info) {
		int laneWidth = Math.max(6, height * 2 / 3);
		int columns = 0;
		Color foreground = gc.getForeground();
		try {
			for (ColorPalette lane : (List<ColorPalette>) lanes) {
				int center = x + lane.getColumn() * laneWidth + laneWidth / 2;
				gc.setForeground(info.colors.getDotColor(lane, highlighted, true));
				gc.drawLine(center, y, center, y + height);
				columns = Math.max(columns, lane.getColumn() + 1);
			}
		} finally {
			gc.setForeground(foreground);
		}
		return columns * laneWidth;
	}
}
