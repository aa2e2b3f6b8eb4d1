/*
 * Caret mode that moves the editor caret to the first change and passes the focus flag on.
 */
package bravarix;

class FirstChangeCaretMode extends CaretPlacementMode {

  FirstChangeCaretMode(int value, String label) {
    super(value, label);
  }

  @Override
  public void applyCaret(CaretEditor editor, boolean focused) {
    editor.moveToFirstChange(focused);
  }
}
