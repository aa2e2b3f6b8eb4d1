package bravarix;

class RunnableMenuItem extends MenuAction {

  final Runnable action;

  RunnableMenuItem(String name, Runnable action) {
    super(name);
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
