/*
 * Holds in static volatile fields what registerUpdater supplies, so other threads see the latest
 * values. getBuild and getVersion throw AssertionError until registration; getVersion returns the
 * registered main class. getLogger falls back to a fixed named logger.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The build and the updater's main class that the running program registered for installing updates.
 */
public final class AppInfo {
  private static volatile ReleaseInfo releaseInfo;
  private static volatile Logger logger;
  private static volatile String mainClass;

  private AppInfo() {
  }

  public static void registerUpdater(@NotNull ReleaseInfo releaseInfo, @NotNull Logger logger, @NotNull String mainClass) {
    AppInfo.releaseInfo = releaseInfo;
    AppInfo.logger = logger;
    AppInfo.mainClass = mainClass;
  }

  @NotNull
  public static Logger getLogger() {
    // The field is read once, so the check and the return see the same value.
    final Logger result = logger;
    return result != null ? result : LoggerFactory.getLogger("bravarix.update");
  }

  public static int getBuild() {
    return Assertions.notNull(releaseInfo).getBuildNumber();
  }

  @NotNull
  public static String getVersion() {
    return Assertions.notNull(mainClass);
  }
}
