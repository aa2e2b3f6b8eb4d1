package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A row of the commit graph: the lane of its commit node.
 */
public interface GraphRow {
	@NotNull
	ColorPalette getNode();
}
