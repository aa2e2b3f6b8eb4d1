/*
 * Implementations answer each colour query per palette and per selected or current state;
 * paintNode draws a whole row's node with these colours.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The colours of the commit graph: dots, connectors, ref labels and their text.
 */
public interface GraphColorProvider {
	void paintNode(GraphRow node, List columns, boolean enabled, boolean isCellSelection, PaintTarget paint);

	@NotNull
	Color getDotColor(@NotNull ColorPalette palette, boolean isSelected, boolean isCurrent);

	/**
	 * Is the dot colour with isCurrent fixed to true, so an implementation that overrides only
	 * getDotColor also sets the node colour.
	 */
	@NotNull
	default Color getNodeColor(@NotNull ColorPalette palette, boolean isSelected) {
		return getDotColor(palette, isSelected, true);
	}

	@NotNull
	Color getRefBackground(@NotNull ColorPalette palette, @NotNull GraphLabel ref, boolean isCurrent);

	@Nullable
	Color getTextBackground(@NotNull ColorPalette palette, boolean isCurrent);

	@Nullable
	Color getTextColor(@NotNull ColorPalette palette, boolean isCurrent);

	@NotNull
	Color getHeadArrowColor(boolean enabled);

	@NotNull
	Color getDisabledBackground();

	@NotNull
	Color getAheadColor();

	@NotNull
	Color getBehindColor();

	@NotNull
	Color getBackground();
}
