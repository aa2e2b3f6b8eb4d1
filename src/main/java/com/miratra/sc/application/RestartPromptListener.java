/*
 * Handles the restart dialog's answer: confirm restarts, and dismissal pushes the next reminder
 * restartPeriodicDelay ahead. Each option first clears restartPending, so the prompt can appear
 * again.
 */
package com.miratra.sc.application;

import bravarix.BackgroundTask;

class RestartPromptListener extends BackgroundTask {

  final RestartPrompt prompt;

  RestartPromptListener(RestartPrompt prompt) {
    this.prompt = prompt;
  }

  @Override
  protected void onConfirm() {
    prompt.restarter.restart();
  }

  @Override
  protected void onDismiss() {
    super.onDismiss();

    prompt.restarter.restartTimer.setDelay(ApplicationRestarter.restartPeriodicDelay);
    prompt.restarter.restartTimer.reschedule();
  }

  @Override
  public void handleOption(int option) {
    prompt.restarter.restartPending = false;

    super.handleOption(option);
  }

}
