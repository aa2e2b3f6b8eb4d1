/*
 * Reads and writes two find options, case sensitivity and regular-expression matching, straight in
 * the given Preferences under fixed keys. Nothing is cached, so each getter returns the latest
 * stored value, and both default to false when unset.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the find settings' own preferences.
 */
public final class FocusHelper {
  @NotNull
  private final Preferences preferences;

  public FocusHelper(@NotNull Preferences preferences) {
    this.preferences = preferences;
  }

  public boolean isCaseSensitive() {
    return preferences.getBoolean("find.caseSensitive", false);
  }

  public void setCaseSensitive(boolean caseSensitive) {
    preferences.putBoolean("find.caseSensitive", caseSensitive);
  }

  public boolean isRegularExpression() {
    return preferences.getBoolean("find.regularExpression", false);
  }

  public void setRegularExpression(boolean regularExpression) {
    preferences.putBoolean("find.regularExpression", regularExpression);
  }
}
