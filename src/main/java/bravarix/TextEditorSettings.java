package bravarix;

/**
 * The editing behaviour of the built-in text editors.
 */
public interface TextEditorSettings {
  boolean isSmartHome();

  boolean isHomeEndToLineNotDocument();

  boolean isCursorLeftRightLimitToLine();

  boolean isSmartEnterAutoIndent();

  boolean isSmartEnterDeleteWhitespace();

  boolean isSmartEnterIgnoreEmptyLines();

  boolean isTabToSpaces();

  int getIndentSize();
}
