package bravarix;

import java.util.BitSet;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * One side of a comparison: its text widget, its changed lines and a stamp that changes with each
 * edit of its text.
 */
public class DiffSide extends ChangeSet<Integer> implements CaretEditor {

  @NotNull private final StyledText document;
  @NotNull private final StyledTextAccess editor;
  private final boolean before;
  private final BitSet changed = new BitSet();
  private long stamp;

  /**
   * @param before the side holds the text before the changes (the A side of the edits)
   */
  public DiffSide(@NotNull StyledText document, boolean before) {
    super(document.getDisplay());
    this.document = document;
    this.before = before;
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

  @Override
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

  /**
   * Marks this side's lines of the edits as changed; where an edit has no lines on this side, the
   * line at its place.
   */
  public void setChanges(@NotNull List<Edit> edits) {
    changed.clear();
    for (Edit edit : edits) {
      final int begin = before ? edit.getBeginA() : edit.getBeginB();
      final int end = before ? edit.getEndA() : edit.getEndB();
      if (begin < end) {
        changed.set(begin, end);
      } else {
        changed.set(Math.max(0, Math.min(begin, getLineCount() - 1)));
      }
    }
    notifyListeners();
  }

  @Override
  public Integer getLineAt(int index) {
    return index;
  }

  @Override
  protected boolean isChanged(@NotNull Integer line) {
    return changed.get(line);
  }

  @Override
  public int getCurrentLine() {
    return document.getLineAtOffset(document.getCaretOffset());
  }

  @Override
  public void scrollToLine(int line) {
    editor.gotoLine(line);
  }

  @Override
  @NotNull
  public Control getControl() {
    return document;
  }

  @Override
  public void moveToFirstChange(boolean focused) {
    document.setCaretOffset(0);
    if (changed.get(0)) {
      scrollToLine(0);
    } else {
      tryNavigate(1);
    }
    if (focused) {
      document.setFocus();
    }
  }

  @Override
  public void keepCaret() {
  }

  @Override
  public void clearCaret() {
    document.setSelection(0);
  }
}
