package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Forwards a completion result to the listener on the UI thread unless the completion is stale.
 */
class CompletionCallback implements CompletionListener<CompletionResult> {
  final Runnable callback;
  final PendingCompletion owner;

  CompletionCallback(final PendingCompletion owner, final Runnable callback) {
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public void onResult(@NotNull final CompletionResult result) {
    final Runnable pendingTask = callback;
    final CompletionListener handler = owner.listener;
    //Execute on the UI thread
    UiThread.runLater(() -> {
      if (owner.completer.pendingTask != pendingTask) {
        return;
      }
      handler.onResult(result);
    }, owner.control);
  }

  @Override
  public void onNoResult() {
    final Runnable pendingTask = callback;
    final CompletionListener handler = owner.listener;
    //Execute on UI thread
    UiThread.runLater(() -> {
      if (owner.completer.pendingTask != pendingTask) {
        return;
      }
      handler.onNoResult();
    }, owner.control);
  }
}
