/*
 * Menu action that runs its runnable when performed; a null runnable makes it a no-op.
 */
package bravarix;

class RunnableMenuItem extends Action {

  final Runnable action;

  RunnableMenuItem(String name, Runnable action) {
    super(name);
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
