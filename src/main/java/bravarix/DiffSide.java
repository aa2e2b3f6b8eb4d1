package bravarix;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * One side of a comparison: its text widget and a stamp that changes with each edit of its text.
 */
public class DiffSide {

  @NotNull private final StyledText document;
  @NotNull private final StyledTextAccess editor;
  private long stamp;

  public DiffSide(@NotNull StyledText document) {
    this.document = document;
    this.editor = new StyledTextAccess(document);
    document.addModifyListener(e -> stamp++);
  }

  public long getStamp() {
    return stamp;
  }

  @NotNull
  public StyledTextAccess getEditor() {
    return editor;
  }

  @NotNull
  public StyledText getDocument() {
    return document;
  }

  public int getLineCount() {
    return document.getLineCount();
  }

  /**
   * @return the offset where the line starts; for the line after the last one, the end of the text
   */
  public int getLineOffset(int line) {
    return editor.getOffsetAtLine(line);
  }

  public void replaceText(int start, int length, @NotNull String text) {
    document.replaceTextRange(start, length, text);
  }
}
