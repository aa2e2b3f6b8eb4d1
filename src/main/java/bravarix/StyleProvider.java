package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * The colours and style of the ref labels in the commit graph.
 */
public interface StyleProvider {
	Color getColor(GraphLabel node);

	Color getBorderColor();

	@NotNull
	LabelStyle getStyle(@NotNull LabelNode node);
}
