package bravarix;

import org.eclipse.swt.graphics.Color;

/**
 * The background of the commit graph and the colour of each ref label.
 */
public interface GraphColors {
	Color getBackground();

	Color colorFor(GraphLabel ref);
}
