/*
 * Delayed action whose every firing asks the restarter to open its prompt via checkRestartTimers;
 * the listener and the sleep detector change its delay.
 */
package com.miratra.sc.application;

import bravarix.DelayedAction2;

class RestartTimer extends DelayedAction2 {

  final ApplicationRestarter restarter;

  RestartTimer(ApplicationRestarter restarter, long initialDelay, boolean repeats) {
    super(initialDelay, repeats);
    this.restarter = restarter;
  }

  @Override
  protected void execute() {
    restarter.checkRestartTimers();
  }

}
