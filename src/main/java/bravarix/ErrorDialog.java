/*
 * Blocking task that shows a RetryDialog. It uses the update dialog's title as the window title,
 * with the given title and message as heading and text.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class ErrorDialog extends BlockingTask {
  final String title, message;
  final UpdateDialog owner;

  ErrorDialog(UpdateDialog dialog, String title, String message) {
    owner = dialog;
    this.title = title;
    this.message = message;
  }

  @Override
  @NotNull
  protected Dialog createTask() {
    return new RetryDialog(owner.title, title, message, owner.shellContext);
  }
}
