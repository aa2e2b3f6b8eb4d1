/*
 * Defines three caret placement policies as shared constants. Each one is a subclass whose
 * applyCaret makes one editor call, and toString returns its label.
 */
package bravarix;

public abstract class CaretPlacementMode {

  public static final CaretPlacementMode NONE = new NoCaretMode(0, "none");
  public static final CaretPlacementMode PRESERVE = new PreserveCaretMode(1, "preserve");
  public static final CaretPlacementMode TO_FIRST_CHANGE = new FirstChangeCaretMode(2, "to-first-change");
  private final int value;
  private final String label;

  CaretPlacementMode(int value, String label) {
    this.value = value;
    this.label = label;
  }

  /**
   * Of the shown modes, only the first-change mode passes the focused flag on to the editor.
   */
  public abstract void applyCaret(CaretEditor editor, boolean focused);

  /**
   * @return The label of this mode.
   */
  @Override
  public String toString() {
    return label;
  }
}
