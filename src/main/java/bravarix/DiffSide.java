package bravarix;

import java.util.BitSet;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of a comparison: its text widget, its changed lines and a stamp that changes with each
 * edit of its text.
 */
public class DiffSide extends ChangeSet<Integer> implements CaretEditor {

  @NotNull private final StyledText document;
  @NotNull private final LineTextStore editor;
  private final boolean before;
  private final BitSet changed = new BitSet();
  private long stamp;
  @NotNull private LineMapping mapping;

  /**
   * @param before the side holds the text before the changes (the A side of the edits)
   */
  public DiffSide(@NotNull StyledText document, boolean before) {
    super(document.getDisplay());
    this.document = document;
    this.before = before;
    this.editor = new LineTextStore(document) {
      @Override
      public SelectionMode getView() {
        return document.getEditable() ? SelectionMode.CHARACTERS : SelectionMode.NONE;
      }

      @Override
      protected void scrollTo(int topPixel) {
        document.setTopPixel(topPixel);
      }

      @Override
      protected void refresh() {
        document.redraw();
      }
    };
    this.mapping = new LineMapping(this, List.of(), before);
    document.addModifyListener(e -> stamp++);
  }

  /**
   * Marks the edits on both sides and pairs each run of lines with the run at its place on the
   * other side.
   */
  public static void pair(@NotNull DiffSide before, @NotNull DiffSide after, @NotNull List<Edit> edits) {
    before.setChanges(edits);
    after.setChanges(edits);
    LineMapping.pair(before.mapping, after.mapping);
  }

  public long getStamp() {
    return stamp;
  }

  @NotNull
  public LineTextStore getEditor() {
    return editor;
  }

  @NotNull
  public LineTextStore getTextStore() {
    return editor;
  }

  @NotNull
  public LineMapping getLineMapping() {
    return mapping;
  }

  public boolean isAvailable() {
    return !document.isDisposed();
  }

  public boolean isVisible() {
    return document.isVisible();
  }

  public boolean isEditable() {
    return document.getEditable();
  }

  public boolean hasText() {
    return document.getCharCount() > 0;
  }

  public void focus() {
    document.setFocus();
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

  @NotNull
  public String getTextRange(int start, int length) {
    return document.getTextRange(start, length);
  }

  @NotNull
  public String[] getLines(int start, int end) {
    final String[] lines = new String[end - start];
    for (int line = start; line < end; line++) {
      lines[line - start] = document.getLine(line);
    }
    return lines;
  }

  /**
   * Replaces the lines from start to before end with the given lines, each ended by a delimiter.
   */
  public void replaceLines(int start, int end, @NotNull String[] lines) {
    final StringBuilder text = new StringBuilder();
    for (String line : lines) {
      text.append(line).append(document.getLineDelimiter());
    }
    final int offset = getLineOffset(start);
    replaceText(offset, getLineOffset(end) - offset, text.toString());
  }

  @Nullable
  public TextLine getLineNode(int line) {
    return mapping.getNodeAt(line);
  }

  /**
   * @return the runs that hold the first and the last line, or null if one of them has none
   */
  @Nullable
  public IndexPair<TextLine, TextLine> getRange(int firstLine, int lastLine) {
    final TextLine first = getLineNode(firstLine);
    final TextLine last = getLineNode(lastLine);
    return first == null || last == null ? null : new IndexPair<>(first, last);
  }

  /**
   * @return the first changed run after the given one, or null if there is none
   */
  @Nullable
  public ListNode findNextChange(@NotNull ListNode node) {
    ListNode next = node.getNextSibling();
    while (next != null && next.getItem().isRemoved()) {
      next = next.getNextSibling();
    }
    return next;
  }

  public void select(@NotNull ListNode node) {
    final int line = mapping.indexOf(node);
    if (LineMapping.isValidIndex(line)) {
      scrollToLine(line);
    }
  }

  /**
   * Marks this side's lines of the edits as changed; where an edit has no lines on this side, the
   * line at its place.
   */
  public void setChanges(@NotNull List<Edit> edits) {
    changed.clear();
    mapping = new LineMapping(this, edits, before);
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
