package bravarix;

class ScheduledWork extends Action {

  final ScheduledFlag owner;

  ScheduledWork(ScheduledFlag owner) {
    this.owner = owner;
  }

  @Override
  protected boolean shouldRun() {
    return super.shouldRun() && owner.canRun();
  }

  @Override
  protected void execute() {
    owner.complete();
  }
}
