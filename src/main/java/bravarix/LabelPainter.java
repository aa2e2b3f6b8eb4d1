package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Draws a branch label as a box with beveled right corners, and returns its right edge for the
 * next label.
 */
class LabelPainter extends RefCell {

	public LabelPainter(@NotNull GitRef ref, String label, @NotNull AbstractGraphCell2 labeled, @Nullable RowStyle style, int depth) {
		super(ref, label, labeled, style, depth);
	}

	/**
	 * The size of the beveled corners of a label in a row of the given height.
	 */
	static int indentWidth(int height) {
		return Math.max(2, offsetMinusThree(height) / 5);
	}

	/**
	 * Draws a label box with text and an optional icon; unfilled boxes get only their border.
	 * Without text or border colour nothing is drawn, but the right edge is still returned.
	 */
	static int drawLabel(int x, int y, int height, GC gc, String text, boolean filled, @Nullable Color textColor, @Nullable Color borderColor, @Nullable Color fillColor, @Nullable RowStyle style, @Nullable TileCell icon, boolean drawText, int maxWidth) {
		Point size = measureClipped(text, gc, maxWidth);
		int iconWidth = icon != null ? icon.getWidth() + 4 : 0;
		int top = offsetPlusOne(y);
		int bottom = top + offsetMinusThree(height) - 1;
		int right = x + 2 + iconWidth + size.x + 2;
		if (textColor == null || borderColor == null) {
			return right;
		}
		int dw = indentWidth(height);
		int[] shape = {x, top, right - dw, top, right, top + dw, right, bottom - dw, right - dw, bottom, x, bottom};
		if (filled && fillColor != null) {
			adrawPolygon(fillColor, borderColor, gc, shape);
		} else {
			Color foreground = gc.getForeground();
			gc.setForeground(borderColor);
			gc.drawPolygon(shape);
			gc.setForeground(foreground);
		}
		if (icon != null && style != null) {
			Event e = new Event();
			e.gc = gc;
			e.display = style.display;
			icon.draw(x + 2, y, height, e);
		}
		drawClippedText(gc, x + 2 + iconWidth, y, height, textColor, size.y, text, drawText, maxWidth);
		return right;
	}

	@Override
	public int paint(int x, int y, int depth, boolean b, RowStyle context, GC gc, boolean b2) {
		setStartSize(x, depth);
		int right = drawLabel(x, y, depth, gc, getText(), true, colorOf(context), getBorderColor(), getFillColor(), context, null, b2, Integer.MAX_VALUE);
		setEndPos(right);
		return right;
	}
}
