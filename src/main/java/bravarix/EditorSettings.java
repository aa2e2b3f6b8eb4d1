/*
 * Holds editor behaviour flags and the indent size. Each is read from a preferences store at
 * construction with its own default, and each setter writes the new value back under the same key.
 * One object serves as the change-behaviour, find and text-editor settings. It also owns one focus
 * helper, built on a new root config section.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class EditorSettings implements ChangeBehaviorSettings, FindSettings, TextEditorSettings {
  @NotNull private final Preferences PREFERENCES;
  private final FocusHelper HELPER;

  private boolean focusNextChangeAfterTakingChange;
  private boolean smartHome;
  private boolean homeEndToLineNotDocument;
  private boolean cursorLeftRightLimitToLine;
  private boolean smartEnterAutoIndent;
  private boolean smartEnterDeleteWhitespace;
  private boolean smartEnterIgnoreEmptyLines;
  private boolean tabToSpaces;
  /**
   * 10 is also the default passed to getInt when no indentSize preference is stored.
   */
  private int indentSize = 10;

  public EditorSettings(Preferences preferences) {
    PREFERENCES = preferences;
    smartHome = preferences.getBoolean("smartHome", true);
    homeEndToLineNotDocument = preferences.getBoolean("homeEndToLineNotDocument", true);
    cursorLeftRightLimitToLine = preferences.getBoolean("cursorLeftRightLimitToLine", true);
    smartEnterAutoIndent = preferences.getBoolean("smartEnterAutoIndent", true);
    smartEnterDeleteWhitespace = preferences.getBoolean("smartEnterDeleteWhitespace", true);
    // The stored key is longer than the field name: "smartEnterIgnoreEmptyLinesForIndentation".
    // setSmartEnterIgnoreEmptyLines writes the same key.
    smartEnterIgnoreEmptyLines = preferences.getBoolean("smartEnterIgnoreEmptyLinesForIndentation", true);
    tabToSpaces = preferences.getBoolean("tabToSpaces", false);
    focusNextChangeAfterTakingChange = preferences.getBoolean("focusNextChangeAfterTakingChange", false);
    indentSize = preferences.getInt("indentSize", indentSize);

    HELPER = new FocusHelper(ConfigSection.createRoot());
  }

  @Override public boolean isSmartHome() {
    return smartHome;
  }

  @Override public boolean isHomeEndToLineNotDocument() {
    return homeEndToLineNotDocument;
  }

  @Override public boolean isCursorLeftRightLimitToLine() {
    return cursorLeftRightLimitToLine;
  }

  @Override public boolean isSmartEnterAutoIndent() {
    return smartEnterAutoIndent;
  }

  @Override public boolean isSmartEnterDeleteWhitespace() {
    return smartEnterDeleteWhitespace;
  }

  @Override public boolean isSmartEnterIgnoreEmptyLines() {
    return smartEnterIgnoreEmptyLines;
  }

  @Override public boolean isTabToSpaces() { return tabToSpaces; }

  @Override public PostChangeBehavior getPostChangeBehavior() {
    // True maps to FOCUS_NEXT_CHANGE and false to NONE.
    return focusNextChangeAfterTakingChange ? PostChangeBehavior.FOCUS_NEXT_CHANGE : PostChangeBehavior.NONE;
  }

  @Override
  public FocusHelper getFocusHelper() {
    return HELPER;
  }
  
  @Override
  public int getIndentSize() {
    // Clamped into 3..50 on every read, and the field keeps the clamped value. For example, a
    // stored 80 is returned as 50, while the preference keeps 80 until setIndentSize writes again;
    // a stored 2 becomes 3.
    indentSize = MathUtil.clamp(3, indentSize, 50);
    return indentSize;
  }

  public void setIndentSize(int value) {
    // Stored unclamped in both the field and the preferences; clamping happens only in
    // getIndentSize.
    indentSize = value;
    PREFERENCES.putInt("indentSize", value);
  }

  public void setSmartHome(boolean value) {
    smartHome = value;
    PREFERENCES.putBoolean("smartHome", value);
  }

  public void setHomeEndToLineNotDocument(boolean value) {
    homeEndToLineNotDocument = value;
    PREFERENCES.putBoolean("homeEndToLineNotDocument", value);
  }

  public void setCursorLeftRightLimitToLine(boolean value) {
    cursorLeftRightLimitToLine = value;
    PREFERENCES.putBoolean("cursorLeftRightLimitToLine", value);
  }

  public void setSmartEnterAutoIndent(boolean value) {
    smartEnterAutoIndent = value;
    PREFERENCES.putBoolean("smartEnterAutoIndent", value);
  }

  public void setSmartEnterDeleteWhitespace(boolean value) {
    smartEnterDeleteWhitespace = value;
    PREFERENCES.putBoolean("smartEnterDeleteWhitespace", value);
  }

  public void setSmartEnterIgnoreEmptyLines(boolean value) {
    smartEnterIgnoreEmptyLines = value;
    PREFERENCES.putBoolean("smartEnterIgnoreEmptyLinesForIndentation", value);
  }

  public void setTabToSpaces(boolean value) {
    tabToSpaces = value;
    PREFERENCES.putBoolean("tabToSpaces", value);
  }

  public void setFocusNextChangeAfterTakingChange(boolean value) {
    focusNextChangeAfterTakingChange = value;
    PREFERENCES.putBoolean("focusNextChangeAfterTakingChange", value);
  }

  public boolean isFocusNextChangeAfterTakingChange() {
    return focusNextChangeAfterTakingChange;
  }

  
}
