package bravarix;

class ForwardAction extends Action {
  final NavigationHistory history;

  ForwardAction(NavigationHistory history, String title) {
    super(title);
    this.history = history;
  }

  @Override
  protected boolean isEnabled() {
    return history.forwardStack.size() >= 1;
  }

  @Override
  protected void run() {
    history.goForward();
  }
}
