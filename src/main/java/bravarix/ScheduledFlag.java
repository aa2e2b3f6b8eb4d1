/*
 * A flag like BasicFlag, tied to a UI Action: canRun decides whether ScheduledWork is available,
 * and performing that work completes the flag. It must be constructed on the UI thread. Changes to
 * pending and calls to reset ask the action to refresh its enabled state later.
 */
package bravarix;

public class ScheduledFlag implements FlagState {
  private final boolean enabled;
  private boolean done;
  private boolean pending;
  private final Action scheduler;

  public ScheduledFlag() {
    this(true);
  }

  public ScheduledFlag(boolean enabled) {
    UiThread.assertUiThread();
    this.enabled = enabled;
    scheduler = new ScheduledWork(this);
    scheduler.updateEnabled();
  }

  @Override
  public synchronized boolean isDone() {
    return done;
  }

  @Override
  public void setPending(boolean pending) {
    if (!enabled) {
      return;
    }
    synchronized(this) {
      if (this.pending == pending) {
        return;
      }
      this.pending = pending;
    }
    // Runs outside the lock and only when pending actually changed.
    scheduler.updateEnabledLater();
  }

  public synchronized void complete() {
    if (!pending) {
      return;
    }
    done = true;
    pending = false;
  }

  /**
   * Unlike complete, this clears done as well, so the flag can be requested and run again.
   */
  public void reset() {
    synchronized(this) {
      pending = false;
      done = false;
    }
    scheduler.updateEnabledLater();
  }

  /**
   * Runs only when the flag is enabled, has a pending request and is not yet done.
   */
  final synchronized boolean canRun() {
    return enabled && pending && !done;
  }
}
