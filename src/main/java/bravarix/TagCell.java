/*
 * Draws a tag's name as a label, records its horizontal extent through setStartSize and setEndPos,
 * and returns the right edge for the next element.
 */
package bravarix;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Draws the tag shown after a row's ref labels as an unfilled label.
 */
class TagCell extends GraphElement {
	@NotNull
	private final TagRef tagRef;

	TagCell(@NotNull AbstractGraphCell2 graph, @NotNull TagRef tagRef, int depth) {
		super(graph, depth);
		this.tagRef = tagRef;
	}

	@NotNull
	public TagRef getTagRef() {
		return tagRef;
	}

	@Override
	public int paint(int x, int y, int depth, boolean b, @Nullable RowStyle context, GC gc, boolean b2) {
		setStartSize(x, depth);
		// The border colour comes from the row style's palette only when a style is given, and the
		// width is not limited.
		int right = LabelPainter.drawLabel(x, y, depth, gc, tagRef.getName(), false, colorOf(context), context != null ? context.palette.borderColor() : null, null, context, null, b2, Integer.MAX_VALUE);
		setEndPos(right);
		return right;
	}
}
