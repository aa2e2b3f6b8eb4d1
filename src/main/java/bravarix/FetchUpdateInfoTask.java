/*
 * Confirm handler for a major-version offer. On confirmation it may switch the check mode to
 * DOWNLOAD, then queues a task on the update checker's runner that installs the release's update
 * rule on the shared engine and runs a check with true as its first argument.
 */
package bravarix;

class FetchUpdateInfoTask extends BackgroundTask {

  final boolean forced;
  final ConfirmDialog2 result;
  final MajorVersion releaseInfo;
  final UpdateCheckCallback owner;

  FetchUpdateInfoTask(UpdateCheckCallback owner, boolean forced, ConfirmDialog2 result, MajorVersion releaseInfo) {
    this.owner = owner;
    this.forced = forced;
    this.result = result;
    this.releaseInfo = releaseInfo;
  }

  @Override
  protected void onConfirm() {
    // The mode changes only when the offer was forced and the dialog's checkbox is ticked;
    // otherwise the existing mode is kept.
    if (this.forced && this.result.isChecked()) {
      this.owner.prefs.setMode(CheckMode.DOWNLOAD);
    }

    ProcessRunner taskRunner = this.owner.updateChecker.taskRunner;

    MajorVersion release = this.releaseInfo;
    UpdatePrefs prefs = this.owner.prefs;
    HttpContext httpContext = this.owner.httpContext;
    DialogListener2 context = this.owner.context;
    taskRunner.execute(() -> {
      // Assertions.requireNonNull makes this task fail if the release carries no update rule,
      // instead of handing a null rule to the engine.
      this.owner.updateChecker.checker.setRule((UpdateRule) Assertions.requireNonNull(release.getUpdateRule()));
      this.owner.updateChecker.checker.check(true, prefs.getUpgradeInstallation(), httpContext, this.owner.updateChecker.licensing, context);
    });
  }
}
