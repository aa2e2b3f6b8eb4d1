/*
 * Receives the caret's new line, column and character offset after a move.
 */
package bravarix;

public interface CaretMovedListener {
  void caretMoved(int line, int column, int offset);
}
