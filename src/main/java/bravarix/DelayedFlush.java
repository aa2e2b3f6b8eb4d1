/*
 * Base for settings flushed after a delay: each change notification schedules a 5000 ms
 * FlushTimer, which waits on writeGate before calling onFlush(true).
 */
package bravarix;

public abstract class DelayedFlush {
  final Latch writeGate = new Latch(false);

  protected final ChangeListener changeListener;

  protected abstract void onFlush(boolean force);

  protected DelayedFlush() {
    FlushTimer flush = new FlushTimer(this, 5000L, false);
    this.changeListener = flush::schedule;
  }

  protected void release() {
    this.writeGate.release();
  }
}
