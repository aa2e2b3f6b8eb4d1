/*
 * Coordinates update checks. Static settings decide whether checking is enabled, automatic or
 * forced, and each public entry point queues work on a ProcessRunner that drives the shared
 * UpdateEngine. Callback classes such as UpdateCheckCallback, CheckHandler, FetchLatestTask and
 * NotifyCallback get this checker and use its package-private engine, notifier and runner fields.
 * The helper methods decide whether a newer build or major version may be fetched, and build the
 * texts and referrer URLs used in update offers.
 */
package bravarix;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks at the installation and releases for newer versions.
 */
public final class UpdateChecker {

  private static final Logger LOG = LoggerFactory.getLogger("q.application.update");

  public static final boolean enabled;
  private static final boolean automatic;
  private static final boolean force;
  private static final boolean alwaysUpgradeToLatest;

  /**
   * updateCheck.url wins; if it is absent, updateCheckUrl is read, and only if both are absent is
   * the default returned.
   */
  public static String getUpdateCheckUrl(@Nullable String defaultUrl) {
    return Settings.getString("updateCheck.url", Settings.getString("updateCheckUrl", defaultUrl));
  }

  private final CheckRequest settingsStore;
  private final UpdateContext environment;

  /**
   * Shared engine: UpdateChecker itself and the task classes call setRule and check on this one
   * instance.
   */
  final UpdateEngine checker;
  final UpdateNotifier licensing;
  final ProcessRunner taskRunner;
  final Date installDate;
  final URL latestBuildUrl;

  static {
    // The hyphenated and camel-case keys only supply defaults for the updateCheck.* keys; e.g.
    // disableCheckForNewVersion=true makes enabled false unless updateCheck.enabled is set.
    // automatic additionally requires enabled, while force and alwaysUpgradeToLatest are
    // independent.
    boolean disableCheckForNewVersion = Settings.getBoolean("disableCheckForNewVersion", Settings.getBoolean("disable-check-for-new-version", false));
    boolean checkForNewVersion = Settings.getBoolean("checkForNewVersion", true);
    boolean updateCheck = Settings.getBoolean("updateCheck", Settings.getBoolean("update-check", true));
    enabled = Settings.getBoolean("updateCheck.enabled", !disableCheckForNewVersion && checkForNewVersion);
    automatic = enabled && Settings.getBoolean("updateCheck.automatic", updateCheck);
    force = Settings.getBoolean("updateCheck.force", false);
    alwaysUpgradeToLatest = Settings.getBoolean("updateCheck.alwaysUpgradeToLatestBuild", false);
  }

  public UpdateChecker(@NotNull UpdateNotifier licensing, @NotNull CheckRequest settingsStore, 
                       @Nullable Date installDate, @NotNull UpdateContext environment, @NotNull ProcessRunner taskRunner,
                       String defaultLatestBuildUrl) {
    this.settingsStore = settingsStore;
    this.environment = environment;
    this.installDate = installDate;
    this.licensing = licensing;
    this.taskRunner = taskRunner;

    // A malformed URL is only logged and leaves latestBuildUrl null; fetchLatestBuild and
    // runUpgradeCheck test for null before using it.
    String urlString = Settings.getString("updateCheck.latestBuildUrl", defaultLatestBuildUrl);
    URL latestBuildUrl = null;
    try {
      latestBuildUrl = new URL(urlString);
    } catch (MalformedURLException e) {
      LOG.error("Invalid URL " + urlString, e);
    }
    this.latestBuildUrl = latestBuildUrl;
    this.checker = new UpdateEngine(settingsStore.getBuildInfo(), settingsStore.getNetwork(), 
                                    taskRunner, settingsStore.getHttpContext());
  }

  // UI Thread
  public void checkForUpdate(@NotNull final HttpContext httpContext, @NotNull DialogListener2 context) {
    UiThread.assertUiThread();
    // When disabled, the user only sees an alert; otherwise an UpdateCheck created with true and
    // an empty auth map is queued, reporting to UpdateCheckCallback.
    if (!enabled) {
      Dialogs.showAsyncAlternate("qUpdateCheckDisabled", "Update Check",
        "Update Check has been disabled in the system properties.",
        "Please contact your administrator.", false, context);
    } else {
      UpdatePrefs prefs = this.settingsStore.getPrefs();
      taskRunner.execute(UpdateCheck.create(true, Connections.defaultPolicy, httpContext, Collections.emptyMap(),
        new UpdateCheckCallback(this, prefs, context, httpContext), this.settingsStore, context));
    }
  }

  public void checkAndFetch(@NotNull ProcessRunner taskRunner, @NotNull final HttpContext httpContext, @NotNull final Map authContext) {
    if (automatic) {
      LOG.info("Checking for new version");
      AppBuildInfo buildInfo = this.settingsStore.getBuildInfo();
      UpdatePrefs prefs = settingsStore.getPrefs();
      boolean isInstallation = !buildInfo.isSnapshot();
      // Decision order: mode NONE stops the check only for non-snapshot builds without force, and
      // force also skips the recent-check throttle. E.g. a snapshot build in mode NONE still
      // connects unless wasCheckedRecently is true.
      if (prefs.getMode() == CheckMode.NONE && isInstallation && !force) {
        LOG.info("  ... disabled.");
      } else if (!force && prefs.wasCheckedRecently(buildInfo)) {
        LOG.info("  ... last check too early.");
      } else {
        LOG.info("  ... connecting.");
        // The background check passes false and a null dialog listener, with CheckHandler as its
        // callback.
        taskRunner.execute(UpdateCheck.create(false, Connections.defaultPolicy, httpContext, authContext,
          new CheckHandler(this, taskRunner, prefs, httpContext), this.settingsStore, null));
      }
    }
  }

  public void fetchLatestBuild(@NotNull final HttpContext httpContext, DialogListener2 context) {
    UiThread.assertUiThread();
    if (this.latestBuildUrl == null) {
      LOG.error("No latest build URL configured.");
    } else {
      UpdatePrefs prefs = this.settingsStore.getPrefs();
      this.taskRunner.execute(new FetchLatestTask(this, prefs, httpContext, context));
    }
  }

  public void runUpgradeCheck(boolean forceUpgradeCheck, @NotNull final HttpContext httpContext) {
    // The rule pointing at latestBuildUrl with 0 is installed only when an upgrade is asked for by
    // the argument or the alwaysUpgradeToLatestBuild setting; otherwise setRule is not called here
    // and the check runs against the engine's current rule.
    boolean upgradeCheck = forceUpgradeCheck || alwaysUpgradeToLatest;
    if (latestBuildUrl != null && upgradeCheck) {
      checker.setRule(new UpdateRule(this.latestBuildUrl, 0));
    }
    UpdatePrefs prefs = this.settingsStore.getPrefs();
    // upgradeCheck is passed on as the check's first argument.
    taskRunner.execute(() -> checker.check(upgradeCheck, prefs.getUpgradeInstallation(), httpContext, 
                                           new NotifyCallback(this, licensing), null));
  }

  @NotNull
  public UpdateNotifier getNotifier() {
    return licensing;
  }

  @NotNull
  public PendingUpgrade getUpgradeSource() {
    return new PendingUpgrade(settingsStore.getBuildInfo().getMajorVersion());
  }

  @NotNull
  public UpdateEngine getChecker() {
    return checker;
  }

  /**
   * The argument goes to the engine's setEnabled; the static automatic setting read by
   * checkAndFetch stays unchanged.
   */
  public void setAutomatic(boolean automatic) {
    checker.setEnabled(automatic);
  }

  @NotNull
  String describeUpdate(@NotNull ProductVersion nextInfo) {
    String description = nextInfo.getDescription();
    if (description != null) {
      return description;
    } else {
      int buildNumber = nextInfo.getBuildNumber();
      String version = nextInfo.getVersion();
      String result = "Version " + version + ", build #" + buildNumber + " is available.";
      return result;
    }
  }

  @Nullable
  final UpdateRule resolveUpdateInfo(ProductVersion nextInfo) {
    UpdateRule result = nextInfo.getUpdateRule();
    String version = nextInfo.getVersion();
    if (result == null) {
      LOG.debug("No update-info specified for '" + version + "'.");
      return null;
    } else {
      int buildNumber = nextInfo.getBuildNumber();
      int currentBuildNumber = settingsStore.getBuildInfo().getBuildNumber();
      // Equal or older builds are refused: with current build 500, an offer of 500 returns null
      // and 501 returns the rule.
      if (currentBuildNumber >= buildNumber) {
        LOG.debug("Won't fetch older build '" + version + "'.");
        return null;
      } else {
        return result;
      }
    }
  }

  /**
   * The tests run in order, and the first failure logs at debug level and returns false: an update
   * rule is present, the major version differs from the current one, the release date is strictly
   * later, the notifier is enabled, and isCheckDue accepts the new version and date.
   */
  boolean canUpgradeMajor(MajorVersion nextInfo) {
    UpdateRule updateInfo = nextInfo.getUpdateRule();
    if (updateInfo == null) {
      LOG.debug("No update-info specified for '" + nextInfo.getVersion() + "'.");
      return false;
    } else {
      String newVersion = nextInfo.getVersion();
      AppBuildInfo currentInfo = settingsStore.getBuildInfo();
      if (Objects.equals(newVersion, currentInfo.getMajorVersion())) {
        LOG.debug("Won't upgrade to identical major version.");
        return false;
      } else {
        Date releaseDate = nextInfo.getReleaseDate();
        if (!releaseDate.after(currentInfo.getReleaseDate())) {
          LOG.debug("Can\'t upgrade a major version which was released earlier than this verion.");
          return false;
        } else if (!licensing.isEnabled()) {
          LOG.debug("Upgrade to major version \'" + newVersion + "\' is in general not supported.");
          return false;
        } else if (!licensing.isCheckDue(newVersion, releaseDate)) {
          LOG.debug("Upgrade to major version \'" + newVersion + "\' is not convered by license.");
          return false;
        } else {
          return true;
        }
      }
    }
  }

  @Nullable
  String buildReferrerUrl(@Nullable URL url) {
    // A null URL yields null; otherwise the referrer query is added by appendReferrer.
    return url == null ? null : appendReferrer(url);
  }

  private String appendReferrer(URL url) {
    String s = url.toExternalForm();
    // The parameters go before any fragment: a URL ending "p?a=1#x" ends as
    // "p?a=1&referrer=program&edition=", then the encoded product tag, then "#x". The '?' test
    // looks only at the part before '#', so a '?' inside the fragment does not switch the
    // separator to '&'.
    int hashIndex = s.indexOf('#');
    String beforeHash = hashIndex < 0 ? s : s.substring(0, hashIndex);
    StringBuilder result = new StringBuilder(beforeHash);
    result.append(beforeHash.contains("?") ? '&' : '?');
    result.append("referrer=program&edition=");
    result.append(EmailUtil.encode(this.settingsStore.getProductTag(), true));
    if (hashIndex >= 0) {
      result.append(s.substring(hashIndex));
    }
    return result.toString();
  }

  @NotNull
  static String describeUpgradeOffer(@Nullable Date lastCovered, MajorVersion nextInfo,
                                             UpdateNotifier licensing) {
    // With no covered date the plain upgrade text is returned; otherwise isCheckDue chooses
    // between the free-upgrade text and the expired-period offer.
    if (lastCovered == null) {
      return "Please upgrade to this new version.";
    } else if (licensing.isCheckDue(nextInfo.getVersion(), nextInfo.getReleaseDate())) {
      return "You may upgrade to this new version for free.";
    } else {
      return "Note that this is a major new version, but your free upgrade period has " +
             "already expired. You are welcome to evaluate the new version for free. If you " +
             "like it, you may purchase an update license for a reduced price.";
    }
  }

  @NotNull
  static String describeNewVersion(ProductVersion nextInfo) {
    String summary = nextInfo.getSummary();
    // When the release has no summary, a generic sentence built around UserIdentity.getEmail() is
    // returned.
    return summary != null ? summary : "A new version of " + UserIdentity.getEmail() + " is available.";
  }
}
