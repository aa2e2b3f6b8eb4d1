package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * The colours of the ref labels drawn in a graph row.
 */
public interface LabelPalette {
	Color colorFor(@NotNull ColorPalette lane, int key);

	Color markerColor(int key);

	Color fillColor(@NotNull GitRef ref);

	Color borderColor();

	Color leftLabelColor();

	Color rightLabelColor();
}
