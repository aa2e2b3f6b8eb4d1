/*
 * Paints diff decorations over a SpacedStyledText and supplies its per-line style runs. install
 * creates one renderer and hooks it in as a paint listener that calls paintLines unless the item
 * disables painting, and as a line-style listener that calls styleLine. Both ask the
 * DiffColorSource for the same per-line StyleSpan list, whose start and end are offsets from the
 * line start. paintLines draws span bars, highlight and bottom lines at half alpha, whitespace and
 * line-ending symbols, and arrow markers for spans cut off at the visible edges. styleLine turns
 * per-character colours into the start and length runs a LineStyleEvent carries.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescS;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StyledTextRenderer {
  /**
   * Kept as a property and read on each drawWhitespace call, unlike the symbols below, which are
   * read once when the class loads.
   */
  private static final com.miratra.q.core.prop.BooleanProperty drawEofProp = new @QPropDescB(key = "styledtext.drawEof", def = true, needsRestart = false, desc = "Set to `false` to disable any drawing of line-ending symbols.") DrawEofProp();

  private static final String lfSymbol = new @QPropDescS(key = "styledtext.lineEnding.lf", def = "↲", desc = "The symbol used for drawing the Unix line-ending (\\\\n).", suggestions = "↲,⤶,␊,⬇") LfSymbolProp().getValue();
  private static final String crSymbol = new @QPropDescS(key = "styledtext.lineEnding.cr", def = "⭰", desc = "The symbol used for drawing the old MacOS line-ending (\\\\r).", suggestions = "⭰,⏎,␍,⬅") CrSymbolProp().getValue();
  /**
   * Package-visible, unlike the line-ending symbols, which only drawLineEnding uses.
   */
  static final String tabSymbol = new @QPropDescS(key = "styledtext.whitespace.tab", def = "»", desc = "The symbol used for drawing the tab character.") TabSymbolProp().getValue();
  static final String spaceSymbol = new @QPropDescS(key = "styledtext.whitespace.space", def = "·", desc = "The symbol used for drawing the space character.") SpaceSymbolProp().getValue();

  private final SpacedStyledText textView;
  private final DiffColorSource styleColors;
  private final ColorResolver highlightSettings;

  /**
   * The renderer is built once here and captured by both listeners, so both paths share one colour
   * source.
   */
  public static void install(@NotNull GroupItem aTextViewItem, @NotNull ColorResolver aHighlightSettings) {
    assert aTextViewItem != null;
    assert aHighlightSettings != null;
    
    final TextModel aTextModel = aTextViewItem.getColors();
    final DiffColorSource aColorSource = new ColorSourceAdapter(aTextModel, aTextViewItem);
    final StyledTextRenderer aRenderer = new StyledTextRenderer(aTextViewItem.getTextWidget(), aColorSource, aHighlightSettings);
    aTextViewItem.getTextWidget().addListener(
        SWT.Paint,
        aEvent -> {
          if (aTextViewItem.isPaintingDisabled()) {
            return;
          }

          aRenderer.paintLines(aEvent, aTextViewItem.getWhitespaceMode());
        });

    aTextViewItem.getTextWidget().addLineStyleListener(
        aEvent -> aRenderer.styleLine(aEvent, aTextViewItem.getLineColorProvider()));
  }

  public StyledTextRenderer(@NotNull SpacedStyledText aTextView, @NotNull DiffColorSource aColorSource, @NotNull ColorResolver aHighlightSettings) {
    assert aTextView != null;
    assert aColorSource != null;
    assert aHighlightSettings != null;
    
    textView = aTextView;
    styleColors = aColorSource;
    highlightSettings = aHighlightSettings;
  }

  /**
   * Walks the lines from the one at the top of the damaged area to the one at its bottom, and
   * stops at the first line whose start, end or visible offsets cannot be found.
   */
  public void paintLines(Event aEvent, int aMode) {
    final GC aGc = aEvent.gc;
    aGc.setFont(textView.getFont());

    // The average character width is the tolerance for deciding whether a span touches the left or
    // right visible edge.
    final int aCharWidth = (int) aGc.getFontMetrics().getAverageCharacterWidth();

    final Point aSelection = textView.getSelection();
    final int aSelectionStart = aSelection.x;
    final int aSelectionEnd = aSelection.y;

    final int aStartLine = textView.getLineIndex(aEvent.y);
    final int anEndLine = textView.getLineIndex(aEvent.y + aEvent.height);

    final Rectangle aClientArea = textView.getClientArea();
    final int aStartX = aClientArea.x + textView.getLeftMargin();
    final int anEndX = aClientArea.x + aClientArea.width;

    for (int aLineIndex = aStartLine; aLineIndex <= anEndLine; aLineIndex++) {
      final int aLineStart = textView.getOffsetAtLine(aLineIndex);

      final Point aLineStartPoint = locationAt(aLineStart);
      if (aLineStartPoint == null) {
        break;
      }

      final String aLine = textView.getLine(aLineIndex);

      final Point aLineEnd = locationAt(aLineStart + aLine.length());
      if (aLineEnd == null) {
        break;
      }

      // Clamping x to the line end keeps short lines from asking for an offset past their last
      // character.
      final int aLineVisibleStart = textView.getOffsetAtPoint(new Point(Math.min(aStartX, aLineEnd.x), aLineStartPoint.y));
      final int aLineVisibleEnd = textView.getOffsetAtPoint(new Point(Math.min(anEndX, aLineEnd.x), aLineStartPoint.y));

      if (aLineVisibleStart < 0 || aLineVisibleEnd < 0) {
        break;
      }

      // The one pixel taken off keeps the bottom line drawn at aYEnd inside this line's row.
      final int aLineHeight = textView.getLineHeight(aLineIndex) + textView.getLineSpacingAt(aLineIndex) - 1;
      aGc.setForeground(textView.getForeground());

      StyleSpan aStartBar = null;
      StyleSpan anEndBar = null;

      Color aDefaultBackground = textView.getLineBackground(aLineIndex);
      if (aDefaultBackground == null) {
        aDefaultBackground = styleColors.getBackgroundColor(textView.getEditable());
      }

      boolean aRerenderSpans = false;

      List<StyleSpan> aSpans = styleColors.getLineSpans(aLineIndex);
      for (StyleSpan aSpan : aSpans) {
        final int aSpanStart = aLineStart + aSpan.start;
        final int aSpanEnd = aLineStart + aSpan.end;

        final Point aRect = locationAt(aSpanStart);
        final Point aSpanEndPoint = locationAt(aSpanEnd);

        if (aRect == null) {
          return;
        }

        // False only when the span starts after the selection start and no later than the
        // selection end, so a zero-length span there gets no bar.
        final boolean aDrawSingle = aSpanStart <= aSelectionStart || aSelectionEnd < aSpanStart;

        if (aSpan.start == aSpan.end && aDrawSingle) {
          aGc.setBackground(aSpan.color);
          aGc.fillRectangle(aRect.x - 1, aRect.y, 2, aLineHeight);
        }

        if (aSpanEndPoint != null) {
          // A span starting left of the visible area and ending within one character of its edge
          // gets a left arrow marker; if several match, the last one wins.
          if (aRect.x < aStartX && aSpanEndPoint.x <= aStartX + aCharWidth) {
            aStartBar = aSpan;
          }

          // The first span starting in the last visible character and running past the right edge
          // gets a right arrow marker.
          if (aRect.x >= anEndX - aCharWidth && aSpanEndPoint.x > anEndX && anEndBar == null) {
            anEndBar = aSpan;
          }
        }

        // Spans whose end sits on the same visual row are done here; only spans ending on a lower
        // row go on to the background or bar step.
        if (aSpanEndPoint != null && aRect.y >= aSpanEndPoint.y) {
          continue;
        }

        if (aSpan.fullLine) {
          aRerenderSpans = true;
          // A full-line span replaces the default background and asks getLineText to re-render
          // spans.
          aDefaultBackground = aSpan.color;
        } else {
          aGc.setBackground(aSpan.color);
          aGc.fillRectangle(aRect.x - 1, aRect.y, 2, aLineHeight);
        }
      }

      aGc.setBackground(aDefaultBackground);

      // setAlpha switches the GC into advanced mode, so both the mode and the alpha are saved and
      // restored around the half-transparent lines.
      final boolean aGcAdvanced = aGc.getAdvanced();
      final int aGcAlpha = aGc.getAlpha();

      aGc.setAlpha(128);
      final int aYStart = aLineStartPoint.y;
      final boolean anIsCurrentLine = (aLineIndex == textView.getLineAtOffset(textView.getCaretOffset()));

      final Color aHighlighterColor = styleColors.getHighlightColor(aLineIndex, anIsCurrentLine);
      if (aHighlighterColor != null) {
        aGc.setForeground(aHighlighterColor);
        aGc.drawLine(aStartX, aYStart, anEndX, aYStart);
      }

      final Color aBottomLineColor = styleColors.getSelectionColor(aLineIndex, anIsCurrentLine);
      final int aYEnd = aYStart + aLineHeight;
      if (aBottomLineColor != null) {
        aGc.setForeground(aBottomLineColor);
        aGc.drawLine(aStartX, aYEnd, anEndX, aYEnd);
      }

      aGc.setAlpha(aGcAlpha);
      aGc.setAdvanced(aGcAdvanced);

      // Mode 0 draws no whitespace; mode 2 marks trailing whitespace, plus whitespace inside
      // change spans when changes are shown; any other mode marks every tab and space.
      if(aMode != 0) {
        final boolean aShowAllWhitespace = aMode == 2;
        final List<StyleSpan> aLineChanges = (aMode == 2 && styleColors.isShowingChanges() ? aSpans : null);
        drawWhitespace(aLineStart, aLine, styleColors.getLineText(textView, aLineIndex, aRerenderSpans), aLineStartPoint.y, aShowAllWhitespace, aLineChanges, aGc, aLineVisibleStart, aLineVisibleEnd);
      }
      
      if (aStartBar != null) {
        drawMarker(aGc, aStartX, anEndX, aLineStartPoint.y, aLineHeight, aStartBar.borderColor, true, aEvent.display);
      }
      if (anEndBar != null) {
        drawMarker(aGc, aStartX, anEndX, aLineStartPoint.y, aLineHeight, anEndBar.borderColor, false, aEvent.display);
      }
    }
  }
  
  /**
   * Fills one StyleRange per character, sharing an instance between neighbours with identical
   * colours, then collapses each run of one shared instance into a start and length pair.
   */
  public void styleLine(LineStyleEvent aEvent, @Nullable LineColorProvider lineColorProvider) {
    final int aLineIndex = textView.getLineAtOffset(aEvent.lineOffset);
    Assertions.assertTrue(aEvent.lineOffset == textView.getOffsetAtLine(aLineIndex));

    final int aSize = aEvent.lineText.length();
    StyleRange[] aRanges = new StyleRange[aSize];

    Color aLineColor = styleColors.getLineColor(aLineIndex);
    if (aLineColor != null) {
      // One shared instance makes the whole line a single run until span colours replace entries.
      Arrays.fill(aRanges, new StyleRange(-1, -1, aLineColor, null));
    } else if (lineColorProvider != null) {
      Color[] lineColors = lineColorProvider.getLineColors(aLineIndex, aRanges.length, highlightSettings);
      if (lineColors != null) {
        for (int i = 0; i < aRanges.length; ++i) {
          setRangeStyle(aRanges, i, lineColors[i], null);
        }
      }
    }

    List<StyleSpan> aSpans = styleColors.getLineSpans(aLineIndex);
    for (StyleSpan aSpan : aSpans) {
      // Span ends are clamped to the line length; each span keeps the existing foreground and sets
      // its colour as background.
      for (int i = aSpan.start; i < Math.min(aSpan.end, aSize); ++i) {
        final StyleRange oldRange = aRanges[i];
        final Color aForeground = oldRange != null ? oldRange.foreground : null;
        setRangeStyle(aRanges, i, aForeground, aSpan.color);
      }
    }

    int aRangeCount = 0;

    StyleRange aPrevRange = null;
    for (StyleRange aRange : aRanges) {
      // Counts runs by instance identity, which setRangeStyle relies on by reusing the previous
      // entry for equal colours.
      if (aRange != null && aRange != aPrevRange) {
        aRangeCount++;
        aPrevRange = aRange;
      }
    }

    // Two ints per run, an absolute start offset followed by a length.
    aEvent.ranges = new int[aRangeCount * 2];
    aEvent.styles = new StyleRange[aRangeCount];

    aPrevRange = null;
    int aRangeIndex = 0;
    // Runs one index past the end so the last run gets closed by the null sentinel.
    for (int i = 0; i <= aRanges.length; ++i) {
      final StyleRange aRange = (i == aRanges.length) ? null : aRanges[i];
      if (aRange != aPrevRange) {
        if (aPrevRange != null) {
          // Length is last index minus start plus one; example: a span from 1 to 3 on "abcd" gives
          // start lineOffset + 1 and length (lineOffset + 2) - (lineOffset + 1) + 1 = 2.
          aEvent.ranges[aRangeIndex * 2 - 1] = aEvent.lineOffset + i - 1 - aEvent.ranges[aRangeIndex * 2 - 2] + 1;

          aPrevRange = null;
        }

        if (aRange != null) {
          aEvent.ranges[aRangeIndex * 2] = aEvent.lineOffset + i;
          aEvent.styles[aRangeIndex] = aRange;
          aPrevRange = aRange;

          aRangeIndex++;
        }
      }
    }
  }

  @Nullable
  private Point locationAt(int aPosition) {
    // The char count itself is allowed, so the position just past the last character can be
    // located.
    if (aPosition < 0 || aPosition > textView.getCharCount()) {
      return null;
    }

    return textView.getLocationAtOffset(aPosition);
  }
  
  /**
   * Draws a character-wide box in the span's border colour with a black outline and a triangle
   * pointing off screen; with a char width of 8 and a line height of 20 the triangle is 2 px from
   * centre horizontally and 6 px vertically.
   */
  private void drawMarker(GC gc, int startX, int endX, int y, int lineHeight, Color aProblemColor, boolean startBar, Display aDisplay) {
    gc.setBackground(aProblemColor);
    gc.setForeground(aDisplay.getSystemColor(SWT.COLOR_BLACK));

    final int aCharWidth = (int) gc.getFontMetrics().getAverageCharacterWidth();
    int aRectWidth = aCharWidth;

    // The right box ends one pixel inside endX so its outline stays visible.
    final int aBorderX = startBar ? startX : endX - aRectWidth - 1;

    gc.fillRectangle(aBorderX, y, aRectWidth, lineHeight);
    gc.drawRectangle(aBorderX, y, aRectWidth, lineHeight);

    final double anArrowSizeRatio = 0.3;
    final int anArrowHSize = (int) (aRectWidth * anArrowSizeRatio);
    final int anArrowVSize = (int) (lineHeight * anArrowSizeRatio);
    final int anArrowCenter = startBar ? aBorderX + aRectWidth / 2 : endX - aRectWidth / 2;

    int aCenterY = y + lineHeight / 2;
    int aTriangleX1 = anArrowCenter + (startBar ? -anArrowHSize : anArrowHSize);
    int aTriangleX2 = anArrowCenter + (startBar ? anArrowHSize : -anArrowHSize);
    int aTriangleY1 = aCenterY - anArrowVSize;
    int aTriangleY2 = aCenterY + anArrowVSize;

    gc.setBackground(textView.getForeground());
    // The middle point is the tip: x1, left of centre for the start bar and right of centre for
    // the end bar.
    gc.fillPolygon(new int[] {aTriangleX2, aTriangleY1, aTriangleX1, aCenterY, aTriangleX2, aTriangleY2});
  }
  
  private static void drawLineEnding(GC aGc, String aLineEnding, int x, int y) {
    final String aSymbol;
    // A "\r\n" ending draws both symbols; any other ending string draws nothing.
    if (aLineEnding.equals("\n")) {
      aSymbol = lfSymbol;
    } else if (aLineEnding.equals("\r\n")) {
      aSymbol = crSymbol + lfSymbol;
    } else if (aLineEnding.equals("\r")) {
      aSymbol = crSymbol;
    } else {
      return;
    }

    aGc.drawString(aSymbol, x, y, false);
  }
  
  /**
   * Colours are compared by reference, so only the very same Color objects let an entry reuse its
   * neighbour's instance; index 0 always gets a new one.
   */
  private static void setRangeStyle(StyleRange[] aRanges, int anIndex, @Nullable Color aForeground, @Nullable Color aBackground) {
    if (anIndex == 0) {
      aRanges[anIndex] = new StyleRange(-1, -1, aForeground, aBackground);
      return;
    }

    final StyleRange aPrevRange = aRanges[anIndex - 1];
    if (aPrevRange != null && aPrevRange.foreground == aForeground && aPrevRange.background == aBackground) {
      aRanges[anIndex] = aPrevRange;
    } else {
      aRanges[anIndex] = new StyleRange(-1, -1, aForeground, aBackground);
    }
  }
  
  private void drawWhitespace(int lineStart, String line, @Nullable String lineEnding, int yPos, 
      boolean all, @Nullable List<StyleSpan> changes, GC aGc, int aVisibleStart, int aVisibleEnd) {
    
    TextRunPainter whitePainter;
    
    // Whitespace left of the visible start is not scanned in the trailing pass.
    int start = aVisibleStart - lineStart;
    whitePainter = new TextRunPainter(aGc, textView, aVisibleStart, aVisibleEnd);
    if (all) {
      aGc.setForeground(styleColors.getRemovedColor());
      int i;
      // Scans backwards over trailing spaces and tabs; each tab flushes the pending spaces after
      // it, whose run starts at the offset passed to flush.
      for (i = line.length() - 1; i >= start; --i) {
        char ch = line.charAt(i);
        if (ch == '\t') {
          whitePainter.flush(lineStart + i + 1);
          whitePainter.drawMarker(lineStart + i);
        } else if (ch == ' ') {
          whitePainter.appendSeparator();
        } else {
          break;
        }
      }
      
      // Here i is the last non-whitespace index, or start - 1 when the visible part is all
      // whitespace.
      whitePainter.flush(lineStart + i + 1);

      if (changes != null && changes.size() > 0) {
        aGc.setForeground(styleColors.getAddedColor());
        Iterator<StyleSpan> iter = changes.iterator();
        StyleSpan currentChange = iter.next();
        int markerStart = 0;
        // Walks the text before the trailing whitespace and marks only whitespace inside the
        // current change span; markerStart records where a run of spaces begins.
        for (int k = 0, offset = lineStart; k < i; ++k, ++offset) {
          if (k < currentChange.start) {
            whitePainter.flush(markerStart);
            continue;
          }
          if (k < currentChange.end) {
            char ch = line.charAt(k);
            if (ch == '\t') {
              whitePainter.flush(markerStart);
              whitePainter.drawMarker(offset);
            } else if (ch == ' ') {
              if (whitePainter.getLength() == 0) {
                markerStart = offset;
              }
              whitePainter.appendSeparator();
            } else {
              whitePainter.flush(markerStart);
            }
            continue;
          }
          if (iter.hasNext()) {
            currentChange = iter.next();
            // Steps back so the same character is checked against the next change span; for
            // example, with spans 2..4 and 6..7, k = 4 moves to the second span and is then
            // flushed as before it.
            --k;
            --offset;
          } else {
            break;
          }
        }
        whitePainter.flush(markerStart);
      }
    } else {
      // Only mode 2 passes change spans, so this branch must not get any.
      Assertions.assertTrue(changes == null);
      aGc.setForeground(styleColors.getAddedColor());
      int markerStart = 0;
      for (int i = 0, length = line.length(); i < length; ++i) {
        char ch = line.charAt(i);
        if (ch == '\t') {
          whitePainter.flush(markerStart);
          whitePainter.drawMarker(lineStart + i);
        } else if (ch == ' ') {
          if (whitePainter.getLength() == 0) {
            markerStart = lineStart + i;
          }
          whitePainter.appendSeparator();
        } else {
          whitePainter.flush(markerStart);
        }
      }
      whitePainter.flush(markerStart);
    }

    // The ending symbol goes at the x of the line end and the line's top y, only when getLineText
    // returned an ending.
    if (drawEofProp.getValue() && lineEnding != null) {
      aGc.setForeground(styleColors.getAddedColor());
      drawLineEnding(aGc, lineEnding, textView.getLocationAtOffset(lineStart + line.length()).x, yPos);
    }
  }
}
