/*
 * Shows each updater step on the dialog's step rows. The step calls pass the check, build, verify
 * and activate rows in that order, each later call naming the previous row as its second argument.
 * Warnings and failures go to dialogs.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The updater's steps in its dialog.
 */
final class UpdateView implements UpdateUi {
  private final UpdateDialog dialog;

  UpdateView(@NotNull UpdateDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void start() {
    dialog.updateStepStatus(dialog.checkRow);
  }

  @Override
  public void copying() {
    dialog.updateStepStatus(dialog.buildRow, dialog.checkRow);
  }

  @Override
  public void activating() {
    dialog.updateStepStatus(dialog.verifyRow, dialog.buildRow);
  }

  @Override
  public void activated() {
    dialog.updateStepStatus(dialog.activateRow, dialog.verifyRow);
  }

  @Override
  public void finished() {
    // Passes null as the first row because no step follows activation.
    dialog.updateStepStatus(null, dialog.activateRow);
  }

  @Override
  public void cleaningUp() {
    dialog.updateStepStatus(dialog.cleanupRow);
  }

  @Override
  public void prompt(@NotNull String summary, @NotNull String message) {
    // Goes to the dialog's failure report, and per UpdateUi the call returns when the user
    // retries.
    dialog.reportFailure(summary, message);
  }

  @Override
  public void warn(@NotNull String summary, @NotNull String message) {
    // Shows the message in a blocking dialog titled with the updater dialog's title.
    Dialogs.showBlocking(dialog.title, summary, message, null, false, dialog.shellContext);
  }

  @Override
  public void fail(@NotNull String summary, @NotNull String message) {
    dialog.showErrorAndExit(null, "Update failed", summary, message);
  }
}
