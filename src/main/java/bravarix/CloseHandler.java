/*
 * Confirming this task ends the process with exit code 21.
 */
package bravarix;

class CloseHandler extends BackgroundTask {
  final UpdateDialog owner;

  CloseHandler(UpdateDialog dialog) {
    owner = dialog;
  }

  @Override
  protected void onConfirm() {
    System.exit(21);
  }
}
