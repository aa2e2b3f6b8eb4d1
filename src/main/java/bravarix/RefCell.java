/*
 * Ties a ref to the cell it labels and supplies the label text, the fill and border colours from
 * the row style's palette, and a head marker for head refs. Without a style, both colours come
 * back null. The shared polygon helper fills a shape and outlines it, then restores the graphics
 * context's colours.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A label cell that stands for one ref and draws it in the colours of the row's palette.
 */
abstract class RefCell extends GraphElement {
	@NotNull
	private final GitRef ref;
	private final String label;
	@NotNull
	private final AbstractGraphCell2 labeled;
	@Nullable
	private final RowStyle style;

	protected RefCell(@NotNull GitRef ref, String label, @NotNull AbstractGraphCell2 labeled, @Nullable RowStyle style, int depth) {
		super(labeled, depth);
		this.ref = ref;
		this.label = label;
		this.labeled = labeled;
		this.style = style;
	}

	@NotNull
	public GitRef getRef() {
		return ref;
	}

	protected String getText() {
		return label;
	}

	@Nullable
	protected Color getFillColor() {
		// The fill colour depends on the ref, while the border colour depends only on the palette.
		return style != null ? style.palette.fillColor(ref) : null;
	}

	@Nullable
	protected Color getBorderColor() {
		return style != null ? style.palette.borderColor() : null;
	}

	@Nullable
	protected TriangleCell createHeadCell() {
		return ref.isHead() ? new TriangleCell(true, labeled) : null;
	}

	protected static void adrawPolygon(@NotNull Color fill, @NotNull Color border, GC gc, int[] shape) {
		Color background = gc.getBackground();
		Color foreground = gc.getForeground();
		try {
			gc.setBackground(fill);
			gc.fillPolygon(shape);
			gc.setForeground(border);
			gc.drawPolygon(shape);
		} finally {
			gc.setBackground(background);
			gc.setForeground(foreground);
		}
	}
}
