/*
 * Caret mode that clears the caret and ignores the focus flag.
 */
package bravarix;

class NoCaretMode extends CaretPlacementMode {

  NoCaretMode(int value, String label) {
    super(value, label);
  }

  @Override
  public void applyCaret(CaretEditor editor, boolean focused) {
    editor.clearCaret();
  }
}
