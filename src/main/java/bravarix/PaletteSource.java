package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the label style of a graph node.
 */
public interface PaletteSource {
	@NotNull
	LabelStyle getPalette(@NotNull LabelNode node);
}
