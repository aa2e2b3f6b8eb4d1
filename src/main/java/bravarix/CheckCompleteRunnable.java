/*
 * Applies an update rule to the shared UpdateEngine and runs a check on it. When run on the UI
 * thread it does no checking there and instead resubmits itself to the owner's runner, so the
 * check happens in whatever thread that runner uses.
 */
package bravarix;

class CheckCompleteRunnable implements Runnable {

  final UpdateRule updateInfo;
  final CheckHandler owner;

  CheckCompleteRunnable(CheckHandler owner, UpdateRule updateInfo) {
    this.owner = owner;
    this.updateInfo = updateInfo;
  }

  @Override
  public void run() {
    if (UiThread.isUiThread()) {
      this.owner.runner.execute(this);
    } else {
      // The rule is installed before check is called, and both calls happen in the same run, so
      // this check is issued right after its own rule is set; NotifyCallback reports the result to
      // the owning update checker and its notifier.
      this.owner.updateChecker.checker.setRule(this.updateInfo);
      this.owner.updateChecker.checker.check(false, this.owner.prefs.getUpgradeInstallation(), 
                                             this.owner.httpContext, 
                                             new NotifyCallback(this.owner.updateChecker, this.owner.updateChecker.licensing),
                                             null);
    }

  }
}
