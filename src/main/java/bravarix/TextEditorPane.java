package bravarix;

public interface TextEditorPane extends TextViewAccess
{

  /**
   * Returns the current selection mode of the pane.
   *
   * @return the current selection mode of the pane
   */
  SelectionMode getSelectionMode();

  /**
   * Sets the text of this pane.
   * @param text the given string
   */
  void setText(String text);

  /**
   * Replaces a range of the text with the given string.
   */
  void replaceText(int start, int end, String newValue);
}
