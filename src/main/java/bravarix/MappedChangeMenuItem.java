/*
 * Menu action that runs the runnable built by MappedChangeMenu, or does nothing when it is null.
 */
package bravarix;

class MappedChangeMenuItem extends Action {

  final Runnable action;
  final MappedChangeMenu owner;

  MappedChangeMenuItem(MappedChangeMenu owner, String name, Runnable action) {
    super(name);
    this.owner = owner;
    this.action = action;
  }

  @Override
  protected void doPerform() {
    if (action == null) {
      return;
    }

    action.run();
  }
}
