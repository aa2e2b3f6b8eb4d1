package bravarix;

/**
 * How the program's own widgets look on this platform.
 */
final class AppearanceSettings {
  private AppearanceSettings() {
  }

  /**
   * Whether read-only text fields take their panel's background: GTK draws them like editable ones.
   */
  static boolean matchReadOnlyBackground() {
    return Platform2.isGtk();
  }
}
