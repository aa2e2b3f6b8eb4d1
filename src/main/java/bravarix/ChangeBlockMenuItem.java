/*
 * Menu action that runs a precomputed TextChangeApplier; a null change makes performing it a
 * no-op.
 */
package bravarix;

class ChangeBlockMenuItem extends Action {

  final TextChangeApplier change;
  final ChangeBlockMenu owner;

  ChangeBlockMenuItem(ChangeBlockMenu owner, String name, TextChangeApplier change) {
    super(name);
    this.owner = owner;
    this.change = change;
  }

  @Override
  protected void doPerform() {
    if (this.change == null) {
      return;
    }

    change.run();
  }
}
