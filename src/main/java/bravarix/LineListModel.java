/*
 * Exposes a group item's lines as a line model. Counts, texts, modification time and per-line
 * objects are read from the group on each call, so results follow the group's current content.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Line model backed by a group item.
 *
 */
public final class LineListModel implements LineModel {
  private final GroupItem group;

  /**
   * Creates a new list model object.
   */
  public LineListModel(@NotNull GroupItem editor) {
    group = editor;
  }

  @Nullable
  public LineEntry getItem(int index) {
    // The cast requires each line object to be a LineEntry or null; any other type throws
    // ClassCastException.
    return (LineEntry) group.getLineObject(index);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int size() {
    return group.getLineCount();
  }

  public long getModificationTime() {
    return group.getModificationTime();
  }

  @NotNull
  public String getLine(int lineIndex) {
    return group.getLineText(lineIndex, null);
  }

  public void setModified(boolean modified) {
    group.setModified(modified);
  }

  @NotNull
  public String[] getLines() {
    // The count is read once, and each entry comes from getLine, so a new array is built on every
    // call.
    int size = group.getLineCount();
    String[] lines = new String[size];
    for (int i = 0; i < size; i++) {
      lines[i] = getLine(i);
    }

    return lines;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Nullable
  public Object getObject(int lineIndex) {
    return getItem(lineIndex);
  }
}
