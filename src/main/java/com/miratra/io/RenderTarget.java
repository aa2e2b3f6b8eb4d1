package com.miratra.io;

/**
 * Receives the parts of a parsed StyledTextBuilder; offsets refer to its plain text, ends are
 * exclusive.
 */
public interface RenderTarget {
  void addRange(int start, int end, boolean bold, boolean italic, boolean underline, boolean alternateFont);

  void addDataRange(int start, int end, String data);

  void beginParagraph(int offset, int line);
}
