/*
 * Renders rows of a RowModel on an SWT GC and writes a row's content as notice text with links or
 * as plain text; dispose releases what the renderer holds.
 */
package bravarix;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public interface RowRenderer {
  int paintCell(RowModel model, int row, int column, boolean selected, GC gc, Display display, Event event);

  /**
   * Paints the given rows inside the rectangle x, y, width, height, with the selection, the focus
   * and enabled state and every color supplied by the caller.
   */
  void paintRows(List<LinkSource> rows, RowModel model, 
  		Set<LinkSource> selection, int x, int y, int width, int height, 
  		boolean focused, boolean enabled, Color foreground, Color background, Color selectionForeground, Color selectionBackground, Color lineColor, 
  		Color highlightColor, GC gc, Display display, Event event);

  void dispose();

  void appendLink(@NotNull LinkSource source, int column, @NotNull NoticeBuilder builder, @NotNull BooleanFlag flag);

  void appendText(@NotNull LinkSource source, StringBuilder builder);
}
