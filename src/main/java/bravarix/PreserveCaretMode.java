/*
 * Caret mode that keeps the editor's caret and ignores the focus flag.
 */
package bravarix;

class PreserveCaretMode extends CaretPlacementMode {

  PreserveCaretMode(int value, String label) {
    super(value, label);
  }

  @Override
  public void applyCaret(CaretEditor editor, boolean focused) {
    editor.keepCaret();
  }
}
