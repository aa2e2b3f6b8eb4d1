/*
 * Receives the results of an update check and turns each one into a dialog in the given context. A
 * newer version or major version becomes a download offer when the checker can handle it, and
 * otherwise an informational message with a link. Messages and surveys go to the licensing
 * component, and errors show their text. The found flag, set by the two version callbacks, decides
 * whether buildRuleNames reports that the running version is current.
 */
package bravarix;

import java.io.IOException;
import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Answers a check for updates that the user started: offers a newer version for download, says
 * when the version in use is the latest, and shows why the check failed.
 */
final class UpdateCheckCallback implements UpdateListener {
  final UpdateChecker updateChecker;
  final UpdatePrefs prefs;
  final DialogListener2 context;
  final HttpContext httpContext;
  /**
   * Only onVersion and onMajor set this flag; onInfo, onSurvey and onError leave it false.
   */
  private boolean found;

  UpdateCheckCallback(@NotNull UpdateChecker updateChecker, @NotNull UpdatePrefs prefs, @NotNull DialogListener2 context, @NotNull HttpContext httpContext) {
    this.updateChecker = updateChecker;
    this.prefs = prefs;
    this.context = context;
    this.httpContext = httpContext;
  }

  @Override
  public void onVersion(@NotNull ProductVersion productVersion) {
    found = true;
    final UpdateRule rule = updateChecker.resolveUpdateInfo(productVersion);
    // Without a rule there is nothing to download here, so only the description and a link to the
    // version's page are shown.
    if (rule == null) {
      Dialogs.showAsync("qUpdateCheckNewVersion", UpdateChecker.describeNewVersion(productVersion), updateChecker.describeUpdate(productVersion),
          location(productVersion.getUrl()), false, context);
      return;
    }
    final ConfirmDialog2 dialog = createDownloadDialog(UpdateChecker.describeNewVersion(productVersion), updateChecker.describeUpdate(productVersion));
    // The dialog runs ShowUpdateTask with the resolved rule, passing this callback and the dialog
    // itself along.
    dialog.open(new ShowUpdateTask(this, isForced(), dialog, rule));
  }

  @Override
  public void onMajor(@NotNull MajorVersion major) {
    found = true;
    // When the major version cannot be upgraded to, an upgrade offer built from the licensing data
    // is shown instead of a download.
    if (!updateChecker.canUpgradeMajor(major)) {
      Dialogs.showAsync("qUpdateCheckNewMajor", "Version " + major.getVersion() + " is available.",
          UpdateChecker.describeUpgradeOffer(null, major, updateChecker.licensing), location(major.getUrl()), false, context);
      return;
    }
    final ConfirmDialog2 dialog = createDownloadDialog("Version " + major.getVersion() + " is available.", major.getDescription());
    // For a major version the dialog runs FetchUpdateInfoTask with the major version, instead of
    // ShowUpdateTask with a rule.
    dialog.open(new FetchUpdateInfoTask(this, isForced(), dialog, major));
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
    Dialogs.showAsync("qUpdateCheckFailed", "Update Check failed", text, null, false, context);
  }

  @Override
  public void buildRuleNames() {
    // Reports the running version and build number as current only if no version callback has come
    // earlier on this instance.
    if (!found) {
      final BuildInfo buildInfo = BuildInfo.getInstance();
      Dialogs.showAsync("qUpdateCheckUpToDate", "Update Check", "You are using the latest version.",
          "Version " + buildInfo.getVersion() + " (build " + buildInfo.getBuildNumber() + ") is up to date.", false, context);
    }
  }

  private boolean isForced() {
    // True for every mode except DOWNLOAD, that is, whenever new versions are not already
    // downloaded automatically.
    return prefs.getMode() != CheckMode.DOWNLOAD;
  }

  @NotNull
  private ConfirmDialog2 createDownloadDialog(@NotNull String headline, @Nullable String message) {
    final ConfirmDialog2 dialog = new ConfirmDialog2("qUpdateCheckDownload", headline, message,
        "The download is installed when " + UserIdentity.getAppName() + " restarts.", "Download", false, context);
    // The unticked offer to switch on automatic downloads is shown only to users who have not
    // enabled them.
    if (isForced()) {
      dialog.setCheckbox("Download new versions automatically", false);
    }
    return dialog;
  }

  @Nullable
  private String location(@Nullable URL url) {
    // The checker builds the link from the version's URL, which may be null.
    return updateChecker.buildReferrerUrl(url);
  }
}
