/*
 * Holds one icon image, loaded by initialize; getSafeIcon returns null until initialize runs.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;

public final class VcsIcons {
  private static Image safeIcon;

  public static void initialize() {
    // A second initialize call fails this assertion.
    Assertions.assertTrue(safeIcon == null);
    safeIcon = loadIcon("safe");
  }

  public static Image getSafeIcon() {
    return safeIcon;
  }

  private static Image loadIcon(String basename) {
    return UiThread.getFonts().getImage("/images/vcs/" + basename);
  }
}
