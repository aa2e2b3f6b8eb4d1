/*
 * Runs when the user confirms an update prompt. It may switch the preferences to download mode,
 * then queues a forced check on the shared runner using the update rule given at construction.
 */
package bravarix;

class ShowUpdateTask extends BackgroundTask {

  final boolean forced;
  final ConfirmDialog2 result;
  final UpdateRule updateInfo;
  final UpdateCheckCallback owner;

  ShowUpdateTask(UpdateCheckCallback owner, boolean forced, ConfirmDialog2 result, UpdateRule updateInfo) {
    this.owner = owner;
    this.forced = forced;
    this.result = result;
    this.updateInfo = updateInfo;
  }

  @Override
  protected void onConfirm() {
    // The checkbox choice is applied only for forced prompts, and before the check is queued.
    if (this.forced && this.result.isChecked()) {
      this.owner.prefs.setMode(CheckMode.DOWNLOAD);
    }

    ProcessRunner taskRunner = this.owner.updateChecker.taskRunner;

    // Captured into locals because the lambda runs later on the task runner.
    UpdateRule info = this.updateInfo;
    UpdatePrefs prefs = this.owner.prefs;
    HttpContext httpContext = this.owner.httpContext;
    DialogListener2 context = this.owner.context;
    taskRunner.execute(() -> {
      this.owner.updateChecker.checker.setRule(info);
      this.owner.updateChecker.checker.check(true, prefs.getUpgradeInstallation(), httpContext, this.owner.updateChecker.licensing, context);
    });
  }
}
