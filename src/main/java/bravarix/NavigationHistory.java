/*
 * Back and forward history of blame positions for one blame view. Position changes reported by the
 * model-data-changed event are pushed onto backStack, whose last entry is the current position.
 * goBack, goForward and history jumps move entries between the two stacks and then set the view
 * position. suppressDepth keeps those moves from being recorded as new entries, and a change of
 * blame revision empties both stacks.
 */
package bravarix;

import java.util.LinkedList;

public class NavigationHistory {

  final LinkedList<BlameRequest> backStack = new LinkedList<>();
  final LinkedList<BlameRequest> forwardStack = new LinkedList<>();

  private final BlameModel2 view;
  private final Action backAction;
  private final Action forwardAction;
  private int suppressDepth;
  private int lastRevision = 0;

  public NavigationHistory(BlameModel2 view, BlameCache repository, Context context) {
    this.view = view;

    view.getEventBus().subscribe(o -> {
          if (suppressDepth > 0) {
            // Ignore changes caused by our own navigation actions.
            return;
          }

          final int currentRevision = view.getBlameRevision();
          if (currentRevision != lastRevision) {
            backStack.clear();
            forwardStack.clear();
            lastRevision = currentRevision;
          }

          final BlameRequest blameRequest = view.getBlamePosition();
          if (blameRequest == null) {
            return;
          }
          recordEntry(blameRequest);
        },
        new String[]{"model-data-changed"});

    this.backAction = new BackAction(this, "Back", repository, context);

    this.forwardAction = new ForwardAction(this, "Forward");

    updateActions();
  }

  final void goBack() {
    if (backStack.size() < 2) {
      return;
    }
    final BlameRequest current = backStack.removeLast();
    // The entry being left goes to the front of the forward stack, which is where goForward takes
    // the next entry from.
    forwardStack.add(0, current);
    final BlameRequest previous = backStack.getLast();
    navigateTo(previous);
  }

  final void goForward() {
    if (forwardStack.size() < 1) {
      return;
    }
    final BlameRequest next = forwardStack.removeFirst();
    backStack.add(next);
    navigateTo(next);
  }

  public Action getBackAction() {
    return backAction;
  }

  public Action getForwardAction() {
    return forwardAction;
  }

  final void navigateTo(BlameRequest entry) {
    suppressDepth++;
    try {
      view.setBlamePosition(entry, null, false, false);
    } finally {
      suppressDepth--;
    }
    updateActions();
  }

  private void recordEntry(BlameRequest blameRequest) {
    // Repeated events for the same position add nothing and leave the forward stack intact.
    if (backStack.size() > 0 &&
        backStack.get(backStack.size() - 1).equals(blameRequest)) {
      // Same as for previous entry: do not shuffle the list.
      return;
    }
    backStack.add(blameRequest);
    // A newly visited position discards the forward history.
    forwardStack.clear();
    updateActions();
  }

  private void updateActions() {
    backAction.updateEnabled();
    forwardAction.updateEnabled();
  }
}
