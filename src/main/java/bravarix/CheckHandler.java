/*
 * Receives update-check results as callbacks and turns each one into a user-facing step through
 * the checker's licensing object, passing the prefs along. Versions, major releases, info notes
 * and surveys each map to their own kind of message. Errors are only logged at info level, with
 * their text and without the exception.
 */
package bravarix;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Answers the automatic update check: fetches a newer version at once when the user lets new
 * versions be downloaded, else posts a notice; problems are only logged.
 */
final class CheckHandler extends NoOpUpdateListener {
  private static final Logger LOG = LoggerFactory.getLogger("q.application.update");

  final UpdateChecker updateChecker;
  final ProcessRunner runner;
  final UpdatePrefs prefs;
  final HttpContext httpContext;

  CheckHandler(@NotNull UpdateChecker updateChecker, @NotNull ProcessRunner runner, @NotNull UpdatePrefs prefs, @NotNull HttpContext httpContext) {
    this.updateChecker = updateChecker;
    this.runner = runner;
    this.prefs = prefs;
    this.httpContext = httpContext;
  }

  @Override
  public void onVersion(@NotNull ProductVersion productVersion) {
    final UpdateRule rule = updateChecker.resolveUpdateInfo(productVersion);
    // Both conditions are needed. Without a resolved rule there is nothing to download, so a
    // notification is shown instead, even in DOWNLOAD mode.
    if (rule != null && prefs.getMode() == CheckMode.DOWNLOAD) {
      new CheckCompleteRunnable(this, rule).run();
    } else {
      updateChecker.licensing.showNotification(productVersion.getBuild(), UpdateChecker.describeNewVersion(productVersion),
          updateChecker.describeUpdate(productVersion), updateChecker.buildReferrerUrl(productVersion.getUrl()), null, prefs);
    }
  }

  @Override
  public void onMajor(@NotNull MajorVersion major) {
    final String url = updateChecker.buildReferrerUrl(major.getUrl());
    // buildReferrerUrl may give null, and an empty string is passed in that case.
    updateChecker.licensing.showDialog("Version " + major.getVersion() + " is available.", major.getDescription(),
        UpdateChecker.describeUpgradeOffer(null, major, updateChecker.licensing), url != null ? url : "", null, prefs);
  }

  @Override
  public void onInfo(@NotNull UpdateInfo info) {
    updateChecker.licensing.showWarning(info.getMessage(), info.getNote(), "Update Check", null, prefs);
  }

  @Override
  public void onSurvey(@NotNull Survey survey) {
    updateChecker.licensing.showSurvey(survey, prefs);
  }

  @Override
  public void onError(@NotNull String text, @NotNull IOException e) {
    LOG.info("Automatic update check failed: " + text);
  }
}
