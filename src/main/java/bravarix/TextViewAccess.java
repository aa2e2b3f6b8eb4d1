package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Access to a text view.
 */
public interface TextViewAccess extends LineSource
{

  /**
   * Selects all text.
   */
  void selectAll();

  /**
   * Selects the given line within the text.
   *
   * @param lineNr number of the line to use for selection
   */
  void gotoLine(int lineNr);

  /**
   * Returns the currently selected text as a string.
   *
   * @return the selected text
   */
  String getSelectionText();

  /**
   * Returns the number of characters in the text.
   *
   * @return the number of characters in the text
   */
  int getCharCount();

  /**
   * Gets the current selection.
   *
   * @return point structure with start and end point of the selection
   */
  Point getSelection();

  /**
   * Sets the selection to the given offsets.
   *
   * @param start start offset of the selection
   * @param end end offset of the selection
   */
  void setSelection(int start, int end);

  /**
   * Maps a given offset in the text to the 0-based line number.
   *
   * @param offset the offset to map to a line number
   * @return the line number corresponding to the offset. -1 if the offset did
   *     not exist in the text document.
   */
  int getLineAtOffset(int offset);

  /**
   * Gets the start offset of the line specified by the line number in the text
   * document.
   * <p/>
   * If the line number equals the number of lines in the document, the offset
   * of the first character after the end of the text is returned.
   *
   * @param lineNr line number to use for offset calculation
   * @return offset the offset of the start of the line.
   */
  int getOffsetAtLine(int lineNr);

  /**
   * Returns the underlying SWT control.
   *
   * @return the underlying SWT control
   */
  @NotNull Control getControl();

}
