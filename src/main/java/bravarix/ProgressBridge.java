/*
 * Passes progress calls to the update dialog's progress panel. Only finish switches to the UI
 * thread, synchronously, to hide the busy state.
 */
package bravarix;

class ProgressBridge implements ProgressMonitor2 {
  final UpdateDialog owner;

  ProgressBridge(UpdateDialog dialog) {
    owner = dialog;
  }

  @Override
  public void finish() {
    UiThread.runSync(() -> owner.progress.hideBusy());
  }

  @Override
  public boolean isDone() {
    return owner.progress.isDone();
  }

  @Override
  public void setPending(boolean pending) {
    owner.progress.setPending(pending);
  }
}
