/*
 * Keeps a pending/done pair under the instance lock: setPending records a request unless the flag
 * is disabled, and complete turns a pending request into done.
 */
package bravarix;

public class BasicFlag implements FlagState {
  private final boolean enabled;
  private boolean done;
  private boolean pending;

  public static BasicFlag create(boolean value) {
    // Always enabled; the argument becomes the initial pending state, so create(true) can be
    // completed at once.
    return new BasicFlag(value, true);
  }

  private BasicFlag(boolean pending, boolean enabled) {
    this.pending = pending;
    this.enabled = enabled;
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
  }

  public synchronized void complete() {
    // Completing without a pending request does nothing, and nothing here sets done back to false.
    if (!pending) {
      return;
    }
    done = true;
    pending = false;
  }
}
