package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A single file in the difference view.
 */
public interface DiffGroup extends ArchiveInfo {

  /**
   * Sets the new model of this group.
   * @param model the new model of the differences
   */
  void setModel(@NotNull DiffSettings model);

  // a group of one text view has no orientation, diff level or line numbers to switch
  default void setMode(int mode) {
  }

  default void setLevel(int level) {
  }

  default void setEnabled(boolean enabled) {
  }

  /**
   * Redraws the given line.
   *
   * @param lineNr number of the line to redraw
   */
  void redrawLine(int lineNr);

  /**
   * Selects the given line.
   *
   * @param lineNr number of the line to make selection for 
   */
  void selectLine(int lineNr);

  /**
   * Sets the editable state
   *
   * @param editable <code>true</code> if editable
   */
  void setEditable(boolean editable);

  /**
   * Returns the text pane of this group.
   *
   * @return the text pane
   */
  TextEditorPane getTextPane();

  void addListener(DiffGroupListener listener);
}
