/*
 * Draws a reference label whose body has a notched tail on the left and beveled corners on the
 * right. The label may also carry a head triangle before its name and index markers after it, each
 * marker in its own palette color. paint records and returns the label's right edge, so the caller
 * can place the next label directly after it.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DualLabelCell extends RefCell {

	/**
	 * Drawn after the name as "N>" in the palette's left label color; null means no marker.
	 */
	private final Integer leftIndex;
	private final Integer rightIndex;
	/**
	 * May be null; when present it widens the label by its triangle width plus 2, shifts the text
	 * right by the same amount and is drawn at the label's left edge.
	 */
	private final TriangleCell headCell;

	public DualLabelCell(@NotNull GitRef ref, @NotNull String label, @Nullable Integer leftIndex, @Nullable Integer rightIndex, @NotNull AbstractGraphCell2 labeled, @Nullable RowStyle context, int depth) {
		super(ref, label, labeled, context, depth);
		this.leftIndex = leftIndex;
		this.rightIndex = rightIndex;
		headCell = createHeadCell();
	}

	@Override
	public int paint(int p, int row, int depth, boolean b, RowStyle context, GC gc, boolean b2) {
		setStartSize(p, depth);
		String name = getText();
		Color fillColor = getFillColor();
		Color borderColor = getBorderColor();
		Color textColor = colorOf(context);
		Point size = measureText(name, gc);
		int textWidth = size.x;
		String leftLabel = this.leftIndex != null ? this.leftIndex + ">" : null;
		String rightLabel = this.rightIndex != null ? "<" + this.rightIndex : null;
		// Each marker reserves its measured width plus 2; an absent marker takes no space.
		int leftWidth = leftLabel != null ? measureText(leftLabel, gc).x + 2 : 0;
		int rightWidth = rightLabel != null ? measureText(rightLabel, gc).x + 2 : 0;
		int textHeight = size.y;
		int top = offsetPlusOne(row);
		int height = offsetMinusThree(depth);
		int bottom = top + height;
		// Example: height 20 gives notch 10, so the body starts 5 px right of p and the tail spans
		// 5 px above and below the center line.
		int notch = (int) (0.5F * height);
		int left = p + notch / 2;
		int textX = left + 2 + 1;
		// Example without markers or head: p 100, height 20 and text width 40 give left 105, textX
		// 108 and right 149.
		int right = left + 2 + textWidth + 2 + leftWidth + rightWidth;
		if (leftWidth + rightWidth > 0) {
			right += 2;
		}
		if (headCell != null) {
			int w = headCell.triangleWidth(depth) + 2;
			textX += w;
			right += w;
		}
		int centerY = top + height / 2;
		int beginY = centerY - notch / 2;
		int endY = centerY + notch / 2;
		// If any color is missing nothing is drawn, but the right edge is still recorded and
		// returned, so later labels keep their positions.
		if (fillColor != null && borderColor != null && textColor != null) {
			int dw = LabelPainter.indentWidth(depth);
			// draw background: beveled right end, notched tail on the left
			adrawPolygon(fillColor, borderColor, gc, new int[]{left, top, right - dw, top, right, top + dw, right, bottom - dw, right - dw, bottom, left, bottom, left, endY, p + notch / 4, endY, p, centerY + notch / 4, p, centerY - notch / 4, p + notch / 4, beginY, left, beginY});
			if (headCell != null)
				headCell.paint(left, row, depth, true, context, gc, b2);
			drawClippedText(gc, textX, row, depth, textColor, textHeight, name, b2);
			// Markers start 4 px after the name, with the left marker placed before the right one.
			int labelX = textX + (textWidth + 4);
			if (leftLabel != null) {
				drawClippedText(gc, labelX, row, depth, context.palette.leftLabelColor(), textHeight, leftLabel, b2);
				labelX += leftWidth;
			}
			if (rightLabel != null)
				drawClippedText(gc, labelX, row, depth, context.palette.rightLabelColor(), textHeight, rightLabel, b2);
		}
		setEndPos(right);
		return right;
	}
}
