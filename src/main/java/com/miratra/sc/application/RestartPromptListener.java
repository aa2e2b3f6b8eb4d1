package com.miratra.sc.application;

import bravarix.ConfirmDialogListener;

class RestartPromptListener extends ConfirmDialogListener {

  final RestartPrompt prompt;

  RestartPromptListener(RestartPrompt prompt) {
    this.prompt = prompt;
  }

  @Override
  protected void onConfirm() {
    prompt.restarter.restart();
  }

  @Override
  protected void onCancel() {
    super.onCancel();

    prompt.restarter.restartTimer.setDelay(ApplicationRestarter.restartPeriodicDelay);
    prompt.restarter.restartTimer.reschedule();
  }

  @Override
  public void handleOption(int option) {
    prompt.restarter.restartPending = false;

    super.handleOption(option);
  }

}
