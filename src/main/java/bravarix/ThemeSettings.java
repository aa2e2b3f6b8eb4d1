/*
 * Groups the editor's theme settings: font, editor actions, syntax highlighting and the light and
 * dark conflict colors. Each one is bound to its own child of the owner preferences. The class
 * also decides whether the dark variant is used: the choice is read once from "colors.useDark" at
 * construction and written back whenever updateTheme settles it.
 */
package bravarix;

import java.util.Objects;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThemeSettings {
  private final Preferences settings;
  private final MonoFontSettings font;
  private final EditorSettings actions;
  private final SyntaxSettings syntaxHighlighting;
  private final ConflictTheme lightColors;
  private final ConflictTheme darkColors;
  /**
   * Null until a choice is stored or detected; isDark treats null as light.
   */
  @Nullable private Boolean useDark;

  public ThemeSettings(@NotNull Preferences ownerPreferences) {
    settings = ownerPreferences;
    font = new MonoFontSettings(ownerPreferences.ensureChild("font"));
    useDark = SettingsHelper.readBoolean("colors.useDark", ownerPreferences);
    actions = new EditorSettings(ownerPreferences.ensureChild("actions"));
    syntaxHighlighting = new SyntaxSettings(ownerPreferences.ensureChild("syntaxHighlightingSettings"));
    syntaxHighlighting.reload();
    lightColors = new ConflictTheme(ownerPreferences.ensureChild("colors.light"));
    lightColors.applyLightDefaults();
    darkColors = new ConflictTheme(ownerPreferences.ensureChild("colors.dark"));
    darkColors.applyDarkDefaults();
  }

  @NotNull
  public MonoFontSettings getFont() {
    return this.font;
  }

  @NotNull
  public Supplier getColors() {
    // The supplier checks isDark on every get, so callers holding it follow later theme changes.
    return () -> this.isDark() ? this.darkColors : this.lightColors;
  }

  @NotNull
  public EditorSettings getActions() {
    return this.actions;
  }

  @NotNull
  public SyntaxSettings getSyntaxHighlighting() {
    return this.syntaxHighlighting;
  }

  public boolean isDark() {
    return this.useDark != null && this.useDark;
  }

  /**
   * An explicit "dark" or "light" overrides the choice and persists it. Any other value, null
   * included, falls back to system detection only when nothing has been chosen yet, so a stored
   * choice survives.
   */
  public void updateTheme(Display display, @Nullable String theme) {
    if (Objects.equals(theme, "dark")) {
      setDark(true);
    } else if (Objects.equals(theme, "light")) {
      setDark(false);
    } else if (useDark == null) {
      setDark(detectDarkSystem(display));
    }
  }

  private void setDark(boolean dark) {
    this.useDark = dark;
    this.settings.putBoolean("colors.useDark", dark);
  }

  /**
   * Decides from the system's widget background and foreground colors via ScaleUtil.isDarker.
   */
  private static boolean detectDarkSystem(Display display) {
    return ScaleUtil.isDarker(
        display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND),
        display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
  }

}
