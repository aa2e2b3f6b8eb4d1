/*
 * Holds the plain text and an ordered list of parts. The package's parser appends to the text
 * through text() and records parts with the three add methods, and render replays every part to a
 * RenderTarget in the order it was added. Parts are Object arrays told apart by length: six items
 * for a styled range, three for a data range, two for a paragraph start.
 */
package com.miratra.io;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The plain text of parsed markup and the styled ranges, links and paragraph starts found in it.
 */
public final class StyledTextBuilder {
  private final StringBuilder text = new StringBuilder();
  private final List<Object[]> parts = new ArrayList<>();

  @NotNull
  public String getText() {
    return text.toString();
  }

  public void render(@NotNull RenderTarget target) {
    for (Object[] part : parts) {
      if (part.length == 6) {
        target.addRange((Integer) part[0], (Integer) part[1], (Boolean) part[2], (Boolean) part[3], (Boolean) part[4], (Boolean) part[5]);
      } else if (part.length == 3) {
        target.addDataRange((Integer) part[0], (Integer) part[1], (String) part[2]);
      } else {
        target.beginParagraph((Integer) part[0], (Integer) part[1]);
      }
    }
  }

  StringBuilder text() {
    return text;
  }

  /**
   * Ranges that are empty or carry no style at all are dropped, so plain text between style tags
   * leaves no part.
   */
  void addRange(int start, int end, boolean bold, boolean italic, boolean underline, boolean alternateFont) {
    if (end > start && (bold || italic || underline || alternateFont)) {
      parts.add(new Object[]{start, end, bold, italic, underline, alternateFont});
    }
  }

  /**
   * An empty link or bracket link (end equal to start) records nothing.
   */
  void addDataRange(int start, int end, String data) {
    if (end > start) {
      parts.add(new Object[]{start, end, data});
    }
  }

  void beginParagraph(int offset, int line) {
    parts.add(new Object[]{offset, line});
  }
}
