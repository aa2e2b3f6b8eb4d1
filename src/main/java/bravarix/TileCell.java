/*
 * A drawable cell of fixed width and height, painted at a position within a row of a given height.
 */
package bravarix;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public interface TileCell {
   void draw(int x, int y, int height, @NotNull Event e);

   int getWidth();

   int getHeight();
}
