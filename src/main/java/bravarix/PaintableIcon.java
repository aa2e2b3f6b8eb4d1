/*
 * An icon that draws itself at x and y within a given row height during an SWT event, and reports
 * its size.
 */
package bravarix;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public interface PaintableIcon {

    void paint(int x, int y, int height, @NotNull Event event);

    int getWidth();

    int getHeight();
}
