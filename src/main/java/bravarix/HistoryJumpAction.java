/*
 * Back-menu item that jumps to one back-stack index.
 */
package bravarix;

class HistoryJumpAction extends Action {
  final int index;
  final BlameRequest entry;
  final BackAction owner;

  HistoryJumpAction(BackAction owner, String title, int index, BlameRequest entry) {
    super(title);
    this.owner = owner;
    this.index = index;
    this.entry = entry;
  }

  @Override
  protected void doPerform() {
    // Move the entries above this one to the forward stack
    for (int i = owner.history.backStack.size() - 1; i > index; i--) {
      // Inserting at the front keeps the entry nearest the target first, so Forward replays the
      // entries in order.
      owner.history.forwardStack.add(0, owner.history.backStack.removeLast());
    }
    owner.history.navigateTo(entry);
  }
}
