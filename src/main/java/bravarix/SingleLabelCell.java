/*
 * Draws a single reference label as a box with a point on its left side and returns its right edge
 * for the next label. Signed refs get the context's tile icon before the text.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SingleLabelCell extends RefCell {

	@NotNull
	private final GitRef ref;

	public SingleLabelCell(@NotNull GitRef ref, String label, @NotNull AbstractGraphCell2 labeled, @Nullable RowStyle style, int depth) {
		super(ref, label, labeled, style, depth);
		this.ref = ref;
	}

	@Override
	public int paint(int x, int y,  int depth, boolean b, RowStyle context, GC gc, boolean b2) {
		setStartSize(x, depth);
		TileCell icon = ref.getKind() == SignatureStatus.signed ? context.tile : null;
		// Icon width plus 4 px of spacing; zero when there is no icon.
		int iconWidth = icon != null ? icon.getWidth() + 4: 0;
		String text = getText();
		int top = offsetPlusOne(y);
		int height = offsetMinusThree(depth);
		int h2 = height / 2; 
		Point txt = measureText(text, gc);
		int textWidth = txt.x;
		int textHeight = txt.y;
		// Example: x 0, height 20 (h2 10), no icon and text 30 wide give right 44.
		int right = x + h2 + 2 + iconWidth + textWidth + 2;
		Color fillColor = getFillColor();
		Color borderColor = getBorderColor();
		Color color = colorOf(context);
		// Without colors the width is returned without drawing and without calling setEndPos.
		if (fillColor == null || borderColor == null || color == null) {
			return right;
		}
		int k = top + height / 2;	
		adrawPolygon(fillColor, borderColor, gc, new int[]{x, k, x + h2, top + height - 1, right, top + height - 1, right, top, x + h2, top});
		int x1 = x + h2;
		if (icon != null) {
			// The icon is drawn in the label's text color; the previous foreground is put back in
			// finally even if drawing throws.
			var oldColor = gc.getForeground();
			gc.setForeground(color);
			try {
				Event e = new Event();
				e.gc = gc;
				e.display = context.display;
				icon.draw(x1, y, depth, e);
			} finally {
				gc.setForeground(oldColor);
			}
			x1 += iconWidth;
		}
		drawClippedText(gc, x1, y, depth, color, textHeight, text,b2);
		setEndPos(right);
		return right;
	}
}
