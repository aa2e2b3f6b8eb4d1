/*
 * A UI action that is available only while its owner flag can run; performing it completes the
 * owner.
 */
package bravarix;

class ScheduledWork extends Action {

  final ScheduledFlag owner;

  ScheduledWork(ScheduledFlag owner) {
    this.owner = owner;
  }

  @Override
  protected boolean isAvailable() {
    return super.isAvailable() && owner.canRun();
  }

  @Override
  protected void doPerform() {
    owner.complete();
  }
}
