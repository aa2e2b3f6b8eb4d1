package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The display options of a blame window: its colour scheme and whether it is dark.
 */
public final class ViewStyle extends Options {

  @NotNull
  private ViewStyles colorScheme = ViewStyles.DEFAULT;
  private boolean dark;

  @NotNull
  public ViewStyles getColorScheme() {
    return colorScheme;
  }

  public void setColorScheme(@NotNull ViewStyles colorScheme) {
    this.colorScheme = colorScheme;
  }

  public boolean isDark() {
    return dark;
  }

  public void setDark(boolean dark) {
    this.dark = dark;
  }
}
