/*
 * Wraps another StyledTextContent and passes every call on to it, except getLineDelimiter, which
 * returns a field that setLineDelimiter can replace at any time.
 */
package bravarix;

import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.custom.TextChangeListener;
import org.jetbrains.annotations.NotNull;

/**
 * A StyledText content whose line delimiter, the one inserted for new lines, can be set; the rest
 * is the widget's own content.
 */
final class LineDelimiterContent implements StyledTextContent {
  private final StyledTextContent content;
  private String lineDelimiter;

  LineDelimiterContent(@NotNull StyledTextContent content) {
    this.content = content;
    // The field starts with the wrapped content's own delimiter, so the content behaves as before
    // until setLineDelimiter is called.
    this.lineDelimiter = content.getLineDelimiter();
  }

  public void setLineDelimiter(@NotNull String lineDelimiter) {
    this.lineDelimiter = lineDelimiter;
  }

  @Override
  public String getLineDelimiter() {
    // The wrapped content is never told of a new delimiter, so its own getLineDelimiter keeps its
    // original value.
    return lineDelimiter;
  }

  @Override
  public void addTextChangeListener(TextChangeListener listener) {
    content.addTextChangeListener(listener);
  }

  @Override
  public int getCharCount() {
    return content.getCharCount();
  }

  @Override
  public String getLine(int lineIndex) {
    return content.getLine(lineIndex);
  }

  @Override
  public int getLineAtOffset(int offset) {
    return content.getLineAtOffset(offset);
  }

  @Override
  public int getLineCount() {
    return content.getLineCount();
  }

  @Override
  public int getOffsetAtLine(int lineIndex) {
    return content.getOffsetAtLine(lineIndex);
  }

  @Override
  public String getTextRange(int start, int length) {
    return content.getTextRange(start, length);
  }

  @Override
  public void removeTextChangeListener(TextChangeListener listener) {
    content.removeTextChangeListener(listener);
  }

  @Override
  public void replaceTextRange(int start, int replaceLength, String text) {
    content.replaceTextRange(start, replaceLength, text);
  }

  @Override
  public void setText(String text) {
    content.setText(text);
  }
}
