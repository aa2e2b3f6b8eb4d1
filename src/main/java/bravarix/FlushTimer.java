/*
 * Delayed action that first waits on its owner's writeGate, then forces the owner's flush.
 */
package bravarix;

class FlushTimer extends DelayedAction2 {
  final DelayedFlush owner;

  FlushTimer(DelayedFlush owner, long delay, boolean daemon) {
    super(delay, daemon);
    this.owner = owner;
  }

  @Override
  protected void execute() {
    owner.writeGate.await();
    owner.onFlush(true);
  }
}
