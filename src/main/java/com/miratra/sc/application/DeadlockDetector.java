package com.miratra.sc.application;

import bravarix.Logger;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Posts a counting task to the UI thread every few seconds and logs a thread dump when the UI
 * thread has not run it for two periods.
 */
final class DeadlockDetector extends Thread {
  private static final long PERIOD_MILLIS = 5000;

  private final Display display;
  private final Logger log;

  DeadlockDetector(@NotNull AppBootstrap owner, @NotNull String name, @NotNull Display display, @NotNull Logger log) {
    super(name);
    this.display = display;
    this.log = log;
  }

  @Override
  public void run() {
    final int[] counter = {0};
    final CounterTask task = new CounterTask(this, counter);
    int lastCount = 0;
    int missedPeriods = 0;
    while (!display.isDisposed()) {
      try {
        display.asyncExec(task);
        Thread.sleep(PERIOD_MILLIS);
      } catch (SWTException | InterruptedException e) {
        return;
      }
      final int count;
      synchronized (task) {
        count = counter[0];
      }
      if (count != lastCount) {
        lastCount = count;
        missedPeriods = 0;
      } else if (++missedPeriods == 2) {
        log.error("The UI thread has not responded for " + (2 * PERIOD_MILLIS / 1000) + " seconds.\n" + AppBootstrap.dumpThreads());
      }
    }
  }
}
