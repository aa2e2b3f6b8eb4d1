/*
 * Points the owner's checker at the latest-build address with a rule value of 0. It then runs a
 * check with the first flag set, the installation-upgrade preference, the HTTP context, and a
 * callback that notifies through the owner's licensing.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches the latest build of the channel, whatever the update rules of the checks say.
 */
final class FetchLatestTask implements Runnable {
  private final UpdateChecker owner;
  private final UpdatePrefs prefs;
  private final HttpContext httpContext;
  private final DialogListener2 context;

  FetchLatestTask(@NotNull UpdateChecker owner, @NotNull UpdatePrefs prefs, @NotNull HttpContext httpContext, DialogListener2 context) {
    this.owner = owner;
    this.prefs = prefs;
    this.httpContext = httpContext;
    this.context = context;
  }

  @Override
  public void run() {
    owner.checker.setRule(new UpdateRule(owner.latestBuildUrl, 0));
    owner.checker.check(true, prefs.getUpgradeInstallation(), httpContext, new NotifyCallback(owner, owner.licensing), context);
  }
}
