/*
 * Collects plain text in a StringBuilder and records its formatting as style range specs, line
 * background ranges and line markers, then applies all of it to a StyledText. Formatting is
 * tracked lazily: each setter first flushes the pending run, the text appended since pendingStart,
 * as one range with the old formatting, and only then switches state. Links become their own
 * ranges at once. The static renderTo instead parses markup and replays it through a
 * RangeForwarder onto any CellRenderer2. applyTo writes the text, ranges, backgrounds and bullets
 * to the widget, in that order.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.io.StyledTextBuilder;
import com.miratra.io.TextParser;

/**
 * A {@link CellRenderer2} that builds the text to be displayed.
 */
public final class RichTextBuilder implements NoticeBuilder {
  /**
   * Render the text to the given {@link CellRenderer2}.
   *
   * @param text The text to render.
   * @param renderTo The {@link CellRenderer2} to render the text to.
   */
  public static void renderTo(@NotNull String text, @NotNull CellRenderer2 renderTo) {
    TextParser parser = new TextParser();
    StyledTextBuilder builder = parser.parse(text);
    String text2 = builder.getText();
    RangeForwarder forwarder = new RangeForwarder(renderTo, text2);
    builder.render(forwarder);
    // Emits the unstyled tail after the last range, which render alone leaves out.
    forwarder.flushTo(text2.length());
  }

  private final StringBuilder appendToSink = new StringBuilder();

  private final List ranges = new ArrayList();

  private final List lineBackgrounds = new ArrayList();

  private final List lineMarkers = new ArrayList();

  /**
   * Start offset of the unflushed run; everything from here to the builder end shares the current
   * formatting.
   */
  private int pendingStart;

  private boolean bold;

  private boolean italic;

  private boolean underline;

  private boolean strikeThrough;

  private boolean monospace;

  private int fontSize;

  private ColorValue style;

  private ColorValue linkStyle;

  /**
   * Open background range; its end is filled in only when another color starts or the range is
   * closed with null.
   */
  private LineBackgroundRange currentBackground;

  /**
   * Set once formatting has changed; getStyleRanges then flushes the trailing run before
   * converting.
   */
  private boolean dirty;

  private boolean hasRanges;

  @Override
  public void setBold(boolean bold2) {
    // An unchanged value causes no flush, so the following text keeps extending the same run.
    if (bold2 == this.bold) {
      return;
    }
    // Closes the run so far with the old bold state before switching.
    flushPendingRange();
    this.bold = bold2;
    this.dirty = true;
  }

  @Override
  public void setItalic(boolean italic2) {
    if (italic2 == this.italic) {
      return;
    }
    flushPendingRange();
    this.italic = italic2;
    this.dirty = true;
  }

  @Override
  public void setUnderline(boolean underline2) {
    if (underline2 == this.underline) {
      return;
    }
    flushPendingRange();
    this.underline = underline2;
    this.dirty = true;
  }

  @Override
  public void setMonospace(boolean monospace) {
    if (monospace == this.monospace) {
      return;
    }
    flushPendingRange();
    this.monospace = monospace;
    this.dirty = true;
  }

  @Override
  public void setStyle(@Nullable ColorValue color) {
    if (Objects.equals(color, this.style)) {
      return;
    }
    flushPendingRange();
    this.style = color;
    this.dirty = true;
  }

  /**
   * Starts a range of lines using the given background; {@code null} ends the current range.
   */
  public void setLineBackground(@Nullable ColorValue color) {
    LineBackgroundRange lineBackgroundRange = this.currentBackground;
    // The same color as the open range, or null with no range open, changes nothing.
    if (Objects.equals(color, lineBackgroundRange != null ? lineBackgroundRange.style : null)) {
      return;
    }

    int builderLength = this.appendToSink.length();
    // Range ends are inclusive. Example: with 12 characters appended, the closed range ends at 11
    // and the new one starts at 12.
    int lastCharOffset = builderLength - 1;

    if (color != null) {
      if (this.currentBackground != null) {
        LineBackgroundRange cur = this.currentBackground;
        cur.end = lastCharOffset;
        lineBackgrounds.add(this.currentBackground);
      }
      this.currentBackground = new LineBackgroundRange(color, builderLength);
    } else {
      LineBackgroundRange cur = this.currentBackground;
      // Reached only with an open range, because null with none open returned above.
      Assertions.assertNotNull(cur);
      cur.end = lastCharOffset;
      lineBackgrounds.add(this.currentBackground);
      this.currentBackground = null;
    }
  }

  @Override
  public void append(@Nullable String str) {
    if (str == null || str.length() == 0) {
      return;
    }
    // Carriage returns fail fast in debug mode; otherwise each becomes a space, which keeps the
    // string length unchanged.
    if (DebugFlags.debug && str.contains("\r")) {
      throw new ActionException();
    }
    str = str.replace('\r', ' ');
    this.appendToSink.append(str);
  }

  @Override
  public void appendNewlines(int numberOfNewlines) {
    // Nothing is added to empty text, so the output never starts with blank lines.
    if (this.appendToSink.length() == 0) {
      return;
    }

    String targetEnding = StringUtil.padEnd("", numberOfNewlines, '\n');
    // Appends only as many newlines as are missing. Example: with 2 requested and text ending in
    // one newline, a single newline is added.
    while (!this.appendToSink.toString().endsWith(targetEnding)) {
      this.appendToSink.append("\n");
    }
  }

  @Override
  public void appendBoldText(@NotNull String str) {
    // Restores the previous bold state rather than false, so it also works inside bold text.
    boolean lastBold = this.bold;
    setBold(true);
    append(str);
    setBold(lastBold);
  }

  @Override
  public void appendLinked(@NotNull String str, @NotNull String link) {
    if (StringUtil.isEmpty(str)) {
      return;
    }
    Assertions.assertTrue(!str.contains("\r"));
    // Flushes the preceding run so it does not overlap the link; pendingStart is then moved past
    // the link so the next run starts after it.
    flushPendingRange();
    int startOffset = this.appendToSink.length();
    this.appendToSink.append(str);
    // The link range carries the current bold, italic, font size and underline only; colors,
    // monospace and strike-through are not applied.
    StyleRangeSpec css2 = new StyleRangeSpec(startOffset, str.length(), null, null, getStyleFlags(), this.fontSize, false, this.underline, false, link);
    ranges.add(css2);
    this.pendingStart = this.appendToSink.length();
    this.dirty = true;
    this.hasRanges = true;
  }

  @Override
  public void appendStyled(@NotNull String str, @NotNull ColorValue color) {
    if (StringUtil.isEmpty(str)) {
      return;
    }
    ColorValue lastColor = this.style;
    setStyle(color);
    append(str);
    // Flushes while the color is still set, then restores the old color directly without another
    // flush, since the run has just ended.
    flushPendingRange();
    this.style = lastColor;
    this.dirty = true;
  }

  @Override
  public int getLength() {
    return this.appendToSink.length();
  }

  /**
   * Marks the current line for a bullet; {@code null} only indents the line like bullet lines.
   */
  @Override
  public void addBullet(Boolean colorForBullet) {
    int lineIndex = StringUtil.countChar((CharSequence) this.appendToSink, '\n');

    LineMarker marker = new LineMarker(lineIndex, colorForBullet);
    this.lineMarkers.add(marker);
  }

  public boolean hasRanges() {
    return this.hasRanges;
  }

  @NotNull
  public String getText() {
    return this.appendToSink.toString();
  }

  @NotNull
  public StyleRange[] getStyleRanges(@NotNull Control ctrl) {
    if (this.dirty) {
      flushPendingRange();
    }
    StyleRange[] ranges2 = new StyleRange[this.ranges.size()];
    int i = 0;
    Iterator it = this.ranges.iterator();
    while (it.hasNext()) {
      StyleRangeSpec range = (StyleRangeSpec) it.next();
      ranges2[i] = range.createStyleRange(ctrl);
      i++;
    }
    return ranges2;
  }

  /**
   * Render the rich text to the given widget.
   *
   * @param control The control to render the text to.
   */
  public void applyTo(@NotNull StyledText control) {
    // Render the style ranges to the widget
    String text = this.appendToSink.toString();
    control.setText(text);

    // The text must be set before the ranges, because they refer to its offsets.
    StyleRange[] ranges2 = getStyleRanges(control);
    control.setStyleRanges(ranges2);

    // Render the background ranges to the widget
    setLineBackground(null);

    String widgetText = control.getText();
    for (Iterator it = lineBackgrounds.iterator(); it.hasNext();) {
      LineBackgroundRange range = (LineBackgroundRange) it.next();
      int startLine = range.start;
      // Ranges starting at or after the text end are skipped; ends beyond it are clamped to the
      // last character.
      if (startLine >= widgetText.length()) {
        continue;
      }
      int endLine = range.end;
      if (endLine >= widgetText.length()) {
        endLine = widgetText.length() - 1;
      }

      startLine = control.getLineAtOffset(startLine);
      endLine = control.getLineAtOffset(endLine);
      int lineCount = endLine - startLine + 1;

      control.setLineBackground(startLine, lineCount, ColorValue.resolve(range.style, control));
    }

    applyLineBullets(control);
  }

  public void applyLineBullets(@NotNull StyledText control) {
    StyleRange bulletStyle = new StyleRange();
    // An advance width of 20 reserves the bullet column; the same width indents wrapped lines and
    // indent-only lines.
    bulletStyle.metrics = new GlyphMetrics(0, 0, 20);
    Bullet bullet = new Bullet(18, bulletStyle);
    bullet.text = ".";

    Bullet indentBullet = new Bullet(bulletStyle);

    for (Iterator it = lineMarkers.iterator(); it.hasNext();) {
      LineMarker marker = (LineMarker) it.next();
      if (marker.bullet != null) {
        // True selects the bullet with "." text, false the bullet built without a type; null
        // markers get a plain indent of the same width.
        Bullet usedBullet = marker.bullet.booleanValue() ? bullet : indentBullet;
        control.setLineBullet(marker.lineIndex, 1, usedBullet);
      } else {
        control.setLineIndent(marker.lineIndex, 1, bulletStyle.metrics.width);
      }
      // Wrapped continuation lines line up with the text after the bullet column.
      control.setLineWrapIndent(marker.lineIndex, 1, bulletStyle.metrics.width);
    }
  }

  private void flushPendingRange() {
    int builderLength = this.appendToSink.length();
    // An empty run records nothing.
    if (this.pendingStart == builderLength) {
      return;
    }
    boolean isSpecial = this.bold || this.italic || this.underline || this.strikeThrough ||
        this.monospace || this.style != null || this.linkStyle != null || this.fontSize != 0;
    // Runs with default formatting create no range, but pendingStart still advances.
    if (isSpecial) {
      int styleFlags = getStyleFlags();
      StyleRangeSpec css2 = new StyleRangeSpec(this.pendingStart, builderLength - this.pendingStart, this.style, this.linkStyle, styleFlags, this.fontSize, this.monospace, this.underline, this.strikeThrough, null);
      ranges.add(css2);
    }
    this.pendingStart = builderLength;
  }

  private int getStyleFlags() {
    int i = 0;
    // Example: bold and italic together give 3.
    int styleFlags = i | (this.bold ? 1 : 0);
    return styleFlags | (this.italic ? 2 : 0);
  }
}
