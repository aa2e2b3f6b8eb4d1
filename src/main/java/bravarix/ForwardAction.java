/*
 * Forward navigation action, enabled while the forward stack has entries; it replays the next one.
 */
package bravarix;

class ForwardAction extends Action {
  final NavigationHistory history;

  ForwardAction(NavigationHistory history, String title) {
    super(title);
    this.history = history;
  }

  @Override
  protected boolean isAvailable() {
    return history.forwardStack.size() >= 1;
  }

  @Override
  protected void doPerform() {
    history.goForward();
  }
}
