package bravarix;

class ChangeBlockMenuItem extends MenuAction {

  final TextChangeApplier change;
  final ChangeBlockMenu owner;

  ChangeBlockMenuItem(ChangeBlockMenu owner, String name, TextChangeApplier change) {
    super(name);
    this.owner = owner;
    this.change = change;
  }

  @Override
  protected void performAction() {
    if (this.change == null) {
      return;
    }

    change.run();
  }
}
