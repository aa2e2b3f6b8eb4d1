package bravarix;

/**
 * A compare side whose caret a {@link CaretPlacementMode} places when new content is shown.
 */
public interface CaretEditor {
  void moveToFirstChange(boolean focused);

  void keepCaret();

  void clearCaret();
}
