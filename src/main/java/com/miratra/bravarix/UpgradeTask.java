/*
 * Delayed action that runs an update check through the owner's updater and then reports stats. It
 * runs once from its constructor and again whenever execute is invoked later.
 */
package com.miratra.bravarix;

import bravarix.BuildInfo;
import bravarix.DelayedAction2;
import bravarix.HttpContext;
import bravarix.StatsReporter;

import java.util.HashMap;
import java.util.Map;

class UpgradeTask extends DelayedAction2 {
  final AppContext owner;
  final Boolean[] flags;
  final StatsReporter taskLog;

  UpgradeTask(final AppContext owner, final boolean silent, final Boolean[] enabled, final StatsReporter taskLog) {
    super(silent);
    this.owner = owner;
    this.flags = enabled;
    this.taskLog = taskLog;
    // Runs the first check right away; it needs all three fields, which are assigned above.
    execute();
  }

  @Override
  protected void execute() {
    final Map<String, String> data = new HashMap<>();
    Boolean enabled = flags[0];
    if (enabled != null) {
      // false gives "on" and true gives "off"; null adds nothing, and clearing the flag limits it
      // to one run.
      data.put("upgradefailed", !enabled ? "on" : "off");
      flags[0] = null;
    }

    final HttpContext headers = new HttpContext(owner.session.getPreferences().getProxyPassword(), null);
    // The latest-build preview check is requested only without a trial state and with the preview
    // option set.
    owner.updater.runUpgradeCheck(BuildInfo.getInstance().getTrialState() == null && owner.session.getPreferences().getUpdateCheck().getPreviewAlwaysCheckForLatestBuild(), headers);
    owner.updater.checkAndFetch(owner.settings, headers, data);
    taskLog.report(owner.session.getPreferences().getProxy(), headers);
  }
}
