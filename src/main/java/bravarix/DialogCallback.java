package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the result of a finished job on the UI thread, with the dialog as its context.
 */
final class DialogCallback implements UiActionHandler {
  private final DialogListener2 context;

  DialogCallback(@NotNull DialogListener2 context) {
    this.context = context;
  }

  @Override
  public void handle(@NotNull UiAction action) {
    UiThread.runLater(() -> action.runInEdt(context));
  }
}
