/*
 * Repeating check that spots gaps between ticks longer than sleepDetectionDelay, as after the
 * machine sleeps, and then makes the restart timer fire after 1 ms. Ticks come at most every half
 * that delay, so a 10-minute sleep against a 120 s delay gives a 600,000 ms gap.
 */
package com.miratra.sc.application;

import bravarix.DelayedAction2;

class SleepDetectionTimer extends DelayedAction2 {

  private long lastTickMillis = System.currentTimeMillis();
  final ApplicationRestarter restarter;

  SleepDetectionTimer(ApplicationRestarter restarter, long delay, boolean repeats) {
    super(delay, repeats);

    this.restarter = restarter;
  }

  @Override
  protected void execute() {
    if (System.currentTimeMillis() - lastTickMillis > ApplicationRestarter.sleepDetectionDelay) {
      ApplicationRestarter.log.info("sleep/restart detected");
      restarter.restartTimer.setDelay(1L);
      restarter.restartTimer.reschedule();
    }

    lastTickMillis = System.currentTimeMillis();
  }

}
