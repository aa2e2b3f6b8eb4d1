/*
 * Snapshot of a visible area: the first and last line shown, a line count and pixel bounds. All
 * fields are final and set only by the constructor.
 */
package bravarix;

import org.eclipse.swt.graphics.Rectangle;

public class ViewportInfo {

   final int startLine;
   final int endLine;
   final int lineCount;
   private final Rectangle bounds;

   public ViewportInfo(int startLine, int endLine, int lineCount, Rectangle bounds) {
      this.startLine = startLine;
      this.endLine = endLine;
      this.lineCount = lineCount;
      this.bounds = bounds;
   }

}
