/*
 * Stores the attributes RichTextBuilder records for a text range and builds an SWT StyleRange from
 * them for a given control, resolving colours and fonts only at that point. A link overrides plain
 * underlining and the foreground colour, and a monospace or sized range gets its own font derived
 * from a base font.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A style range recorded by RichTextBuilder, turned into an SWT StyleRange for a given control. A
 * link range carries its link in StyleRange.data and is drawn with the link underline.
 */
final class StyleRangeSpec {
  private final int start;
  private final int length;
  @Nullable
  private final ColorValue foreground;
  @Nullable
  private final ColorValue linkStyle;
  private final int fontStyle;
  private final int fontSize;
  private final boolean monospace;
  private final boolean underline;
  private final boolean strikeThrough;
  @Nullable
  private final String link;

  StyleRangeSpec(int start, int length, @Nullable ColorValue foreground, @Nullable ColorValue linkStyle, int fontStyle, int fontSize,
                 boolean monospace, boolean underline, boolean strikeThrough, @Nullable String link) {
    this.start = start;
    this.length = length;
    this.foreground = foreground;
    this.linkStyle = linkStyle;
    this.fontStyle = fontStyle;
    this.fontSize = fontSize;
    this.monospace = monospace;
    this.underline = underline;
    this.strikeThrough = strikeThrough;
    this.link = link;
  }

  @NotNull
  StyleRange createStyleRange(@NotNull Control control) {
    // No background colour is set; the foreground comes from resolving the stored colour value
    // against this control.
    StyleRange range = new StyleRange(start, length, ColorValue.resolve(foreground, control), null, fontStyle);
    range.strikeout = strikeThrough;
    if (underline) {
      range.underline = true;
      range.underlineStyle = SWT.UNDERLINE_SINGLE;
    }
    if (link != null) {
      range.underline = true;
      range.underlineStyle = SWT.UNDERLINE_LINK;
      range.data = link;
      // Without its own link colour, a link takes the system link colour of the control's display.
      range.foreground = linkStyle != null ? ColorValue.resolve(linkStyle, control) : control.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND);
    }
    if (monospace || fontSize != 0) {
      Font base = monospace ? UiThread.getFonts().getMonospaceFont() : control.getFont();
      // Only the first FontData of the base font is used, and a fontSize of 0 keeps its height.
      FontData data = base.getFontData()[0];
      if (fontSize != 0) {
        data.setHeight(fontSize);
      }
      // The derived font replaces the control's font for this range, so the style is set on the
      // font data as well.
      data.setStyle(fontStyle);
      range.font = UiThread.getFonts().getFont(data);
    }
    return range;
  }
}
