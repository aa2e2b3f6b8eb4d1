/*
 * Holds the update-check preferences: the check mode, the time and build of the last check, and
 * two flags. When built with a Preferences store, it loads each value from the store and writes
 * every change back. The no-argument constructor gives an in-memory instance whose setters only
 * change fields. markChecked and wasCheckedRecently together decide whether a new check is due.
 */
package bravarix;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UpdatePrefs {
  private static boolean defaultPreviewAlwaysCheck = false;
  private final Preferences store;
  @Nullable
  private Integer checkedBuild;
  @Nullable
  private Date prevCheckTime;
  private CheckMode mode = CheckMode.DOWNLOAD;
  private boolean upgradeInstallation;
  private boolean previewAlwaysCheckForLatestBuild = defaultPreviewAlwaysCheck;

  public UpdatePrefs(@NotNull Preferences store) {
    this.store = store;

    // The stored mode is read with the current DOWNLOAD value as the fallback.
    mode = (CheckMode) SettingsHelper.readEnumByClass("mode",
                                          mode,
                                          CheckMode.class,
                                          store);

    // Deletes any stored "enabled" entry whenever prefs are loaded from a store.
    store.remove("enabled");

    prevCheckTime = SettingsHelper.readDate("prevCheckTime", store);
    checkedBuild = SettingsHelper.readInteger("checkedBuild", store);
    upgradeInstallation = store.getBoolean("upgradeInstallation", false);
    // The field's initial value serves as the default when the store has no entry.
    previewAlwaysCheckForLatestBuild = store.getBoolean("previewAlwaysCheckForLatestBuild", previewAlwaysCheckForLatestBuild);
  }

  /**
   * Without a store, values start at their defaults and nothing is persisted.
   */
  public UpdatePrefs() {
    this.store = null;
  }

  @NotNull
  public CheckMode getMode() {
    // A null mode falls back to DOWNLOAD, so this getter never returns null.
    if (mode == null) {
      mode = CheckMode.DOWNLOAD;
    }

    return mode;
  }

  public void setMode(@NotNull CheckMode mode) {
    this.mode = mode;
    if (store != null) {
      SettingsHelper.writeEnum("mode", mode, store);
    }
  }

  /**
   * True only when the last check ran on this same build and within 4 hours for a release build or
   * 23 hours otherwise. Example: a release build checked 3 hours ago gives true, and 5 hours ago
   * gives false. After an upgrade the build differs, so the result is false.
   */
  public synchronized boolean wasCheckedRecently(@NotNull AppBuildInfo buildInfo) {
    if (prevCheckTime != null && checkedBuild != null && Objects.equals(checkedBuild, buildInfo.getBuildNumber())) {
      boolean releaseBuild = buildInfo.isReleaseBuild();
      long hours = releaseBuild ? 4 : 23;
      return prevCheckTime.getTime() + hours * 60 * 60 * 1000 > System.currentTimeMillis();
    } else {
      return false;
    }
  }

  @Nullable
  public Date getPrevCheckTime() {
    return prevCheckTime;
  }

  public synchronized void markChecked(@NotNull AppBuildInfo buildInfo) {
    prevCheckTime = new Date();
    checkedBuild = buildInfo.getBuildNumber();

    // The fields change at once, but the store writes run asynchronously and read the fields when
    // they execute, so they may persist values from a later markChecked.
    if (store != null) {
      store.executeAsync(() -> {
        SettingsHelper.writeDate("prevCheckTime", prevCheckTime, store);
        SettingsHelper.writeInteger("checkedBuild", checkedBuild, store);
        return null;
      });
    }
  }

  public boolean getUpgradeInstallation() {
    return upgradeInstallation;
  }

  public void setUpgradeInstallation(boolean upgradeInstallation) {
    this.upgradeInstallation = upgradeInstallation;
    if (store != null) {
      store.putBoolean("upgradeInstallation", upgradeInstallation);
    }
  }

  public boolean getPreviewAlwaysCheckForLatestBuild() {
    return previewAlwaysCheckForLatestBuild;
  }

  public void setPreviewAlwaysCheckForLatestBuild(boolean previewAlwaysCheckForLatestBuild) {
    this.previewAlwaysCheckForLatestBuild = previewAlwaysCheckForLatestBuild;
    if (store != null) {
      store.putBoolean("previewAlwaysCheckForLatestBuild", previewAlwaysCheckForLatestBuild);
    }
  }
}
