package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

/**
 * A coloured range of a line, by offsets within the line; an empty range marks a place.
 */
public final class StyleSpan {

  public final int start;
  public final int end;
  @Nullable public final Color color;
  @Nullable public final Color borderColor;
  public final boolean fullLine;

  public StyleSpan(int start, int end, @Nullable Color color, @Nullable Color borderColor, boolean fullLine) {
    this.start = start;
    this.end = end;
    this.color = color;
    this.borderColor = borderColor;
    this.fullLine = fullLine;
  }
}
