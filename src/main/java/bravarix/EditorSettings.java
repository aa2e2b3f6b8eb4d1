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
  private int indentSize = 10;

  public EditorSettings(Preferences preferences) {
    PREFERENCES = preferences;
    smartHome = preferences.getBoolean("smartHome", true);
    homeEndToLineNotDocument = preferences.getBoolean("homeEndToLineNotDocument", true);
    cursorLeftRightLimitToLine = preferences.getBoolean("cursorLeftRightLimitToLine", true);
    smartEnterAutoIndent = preferences.getBoolean("smartEnterAutoIndent", true);
    smartEnterDeleteWhitespace = preferences.getBoolean("smartEnterDeleteWhitespace", true);
    smartEnterIgnoreEmptyLines = preferences.getBoolean("smartEnterIgnoreEmptyLinesForIndentation", true);
    tabToSpaces = preferences.getBoolean("tabToSpaces", false);
    focusNextChangeAfterTakingChange = preferences.getBoolean("focusNextChangeAfterTakingChange", false);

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
    return focusNextChangeAfterTakingChange ? PostChangeBehavior.FOCUS_NEXT_CHANGE : PostChangeBehavior.NONE;
  }

  @Override
  public FocusHelper getFocusHelper() {
    return HELPER;
  }
  
  @Override
  public int getIndentSize() {
    indentSize = MathUtil.clamp(3, indentSize, 50);
    return indentSize;
  }

  
}
