/*
 * Shows the restart confirmation dialog when a restart timer fires, unless restartPending shows
 * that one is already open or a restart is running. It raises the flag itself and hands the answer
 * to RestartPromptListener.
 */
package com.miratra.sc.application;

import bravarix.ConfirmDialog2;
import bravarix.UserIdentity;
import bravarix.UiThread;

class RestartPrompt implements Runnable {

  final ApplicationRestarter restarter;

  RestartPrompt(ApplicationRestarter restarter) {
    this.restarter = restarter;
  }

  @Override
  public void run() {
    if (restarter.restartPending) {
      return;
    }
    restarter.restartPending = true;

    final ConfirmDialog2 prompt = new ConfirmDialog2(
        ConfirmDialog2.QUESTION,
        "scApplicationStarterRestart",
        "Restart",
        UserIdentity.getName() + " requires a restart.",
        restarter.pendingReason,
        restarter.isLauncherAvailable() ? "Restart" : "Exit",
        "Remind Later",
        false,
        UiThread.getActionContext());
    prompt.open(new RestartPromptListener(this));
  }

}
