package bravarix;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Paints a row of the log graph that is no commit, such as a group header.
 */
public interface RowPainter {
	void paint(@NotNull LinkSource row, int x, int y, int width, boolean selected, @NotNull Event event);
}
