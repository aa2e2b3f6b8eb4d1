/*
 * Collects runs of space symbols in a buffer and draws each run with a single drawString at the
 * run's start offset. Runs outside the startOffset to endOffset window are skipped. Tab markers
 * are drawn one at a time at their own offsets.
 */
package bravarix;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

class TextRunPainter {
  private final StringBuilder buffer = new StringBuilder();
  private final GC gc;
  private final StyledText text;
  private final int startOffset;
  private final int endOffset;

  public TextRunPainter(GC gc, StyledText text, int startOffset, int endOffset) {
    this.gc = gc;
    this.text = text;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  public int getLength() {
    return this.buffer.length();
  }

  public void appendSeparator() {
    this.buffer.append(StyledTextRenderer.spaceSymbol);
  }

  public void flush(int runStart) {
    int runLength = this.buffer.length();
    if (runLength == 0) {
      return;
    }

    // Overlap test with inclusive ends: with window 10..20, a run of 4 starting at 18 overlaps and
    // is cut to min(4, 20-18)=2 symbols.
    if (this.startOffset <= runStart + runLength && this.endOffset >= runStart) {
      Point location = this.text.getLocationAtOffset(runStart);
      // The final true draws transparently, leaving the existing background behind the symbols.
      this.gc.drawString(this.buffer.substring(0, Math.min(runLength, this.endOffset - runStart)), location.x, location.y, true);
    }

    // Emptied whether or not anything was drawn, so the next run starts fresh.
    this.buffer.setLength(0);
  }

  public void drawMarker(int offset) {
    // Skipped when no tab symbol is set or the offset lies outside the window, with both window
    // ends counted as inside.
    if (StyledTextRenderer.tabSymbol != null && offset >= this.startOffset && offset <= this.endOffset) {
      Point location = this.text.getLocationAtOffset(offset);
      this.gc.drawString(StyledTextRenderer.tabSymbol, location.x, location.y, true);
    }

  }
}
