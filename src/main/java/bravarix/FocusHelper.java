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
}
