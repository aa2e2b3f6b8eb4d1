package bravarix;

public abstract class DelayedFlush {
  final Latch writeGate = new Latch(false);

  protected final ChangeListener flushTask;

  protected abstract void onFlush(boolean force);

  protected DelayedFlush() {
    FlushTimer flush = new FlushTimer(this, 5000L, false);
    this.flushTask = flush::schedule;
  }

  protected void release() {
    this.writeGate.release();
  }
}
