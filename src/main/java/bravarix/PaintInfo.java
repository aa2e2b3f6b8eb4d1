/*
 * Immutable bundle of values that the graph painting code reads directly through package-visible
 * fields.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * What the graph column paints a row or its lanes with: position, selection, colours and resources.
 */
public final class PaintInfo {
	final int x;
	final int y;
	final boolean selected;
	final Color foreground;
	final Color background;
	@NotNull
	final GraphColorProvider colors;
	@NotNull
	final CachedGraphResources resources;
	@NotNull
	final Display display;

	/**
	 * Only colors, resources and display are marked not null; foreground and background may be
	 * null as far as this class goes.
	 */
	public PaintInfo(int x, int y, boolean selected, Color foreground, Color background, @NotNull GraphColorProvider colors, @NotNull CachedGraphResources resources, @NotNull Display display) {
		this.x = x;
		this.y = y;
		this.selected = selected;
		this.foreground = foreground;
		this.background = background;
		this.colors = colors;
		this.resources = resources;
		this.display = display;
	}

	/**
	 * For painting without a position: x and y are 0, and highlighted fills the selected flag.
	 */
	public PaintInfo(boolean highlighted, Color foreground, Color background, @NotNull GraphColorProvider colors, @NotNull CachedGraphResources resources, @NotNull Display display) {
		this(0, 0, highlighted, foreground, background, colors, resources, display);
	}
}
