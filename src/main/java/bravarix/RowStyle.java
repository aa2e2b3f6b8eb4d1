package bravarix;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the ref labels of one graph row are painted: the space before and around them, the row's
 * colour key in the palette, the icon of signed refs, and the display.
 */
public final class RowStyle {
	final int indent;
	final int padding;
	final int key;
	@NotNull
	final LabelPalette palette;
	@Nullable
	final TileCell tile;
	@NotNull
	final Display display;

	public RowStyle(int indent, int padding, int key, @NotNull LabelPalette palette, @Nullable TileCell tile, @NotNull Display display) {
		this.indent = indent;
		this.padding = padding;
		this.key = key;
		this.palette = palette;
		this.tile = tile;
		this.display = display;
	}
}
