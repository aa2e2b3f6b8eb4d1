package bravarix;

class MappedChangeMenuItem extends MenuAction {

  final Runnable action;
  final MappedChangeMenu owner;

  MappedChangeMenuItem(MappedChangeMenu owner, String name, Runnable action) {
    super(name);
    this.owner = owner;
    this.action = action;
  }

  @Override
  protected void performAction() {
    if (action == null) {
      return;
    }

    action.run();
  }
}
