package bravarix;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A path completion computed on the completer's provider; results reach the listener on the UI
 * thread unless a newer completion was started meanwhile.
 */
final class PendingCompletion implements Runnable {
  final PathCompleter completer;
  final CompletionRequest request;
  final CompletionListener listener;
  final Control control;

  PendingCompletion(@NotNull PathCompleter completer, @NotNull CompletionRequest request, @NotNull CompletionListener listener, @NotNull Control control) {
    this.completer = completer;
    this.request = request;
    this.listener = listener;
    this.control = control;
  }

  @Override
  public void run() {
    completer.fillCompletions(request, new CompletionCallback(this, this));
  }
}
