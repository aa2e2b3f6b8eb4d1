package bravarix;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A graph lane that carries a label and paints it in rows of a given height.
 */
public abstract class LabeledNode extends ColorPalette {

	protected abstract int getLineHeight();

	/**
	 * Paints the lane's part of a row, its ref labels among them, and returns the width used.
	 */
	public abstract int paint(int lineHeight, boolean highlighted, GC gc, @NotNull LabelLayout layout, @NotNull PaintInfo info, boolean labels, boolean lanes, @Nullable OffsetCounter offsets);

	/**
	 * The handlers that describe what lies at the given position of a painted row.
	 */
	@NotNull
	public abstract List buildCells(int position);

	protected LabeledNode(@NotNull Object label) {
		super(label);
	}

	@NotNull
	public Object getText() {
		return getData();
	}
}
