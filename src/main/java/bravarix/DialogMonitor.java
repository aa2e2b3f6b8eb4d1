/*
 * Links a task's monitor to a ProgressDialog. Done and pending state are read from and written to
 * the dialog's panel, and finish hides the busy state and then closes the dialog on the UI thread.
 */
package bravarix;

class DialogMonitor implements ProgressMonitor2 {
    final ProgressDialog dialog;

    DialogMonitor(final ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void finish() {
        // off the UI thread, keep the dialog open for at least 300 ms
        if (!UiThread.isUiThread()) {
            final long defaultDelay = 300;
            // Subtracts the elapsed time from 300 ms: a dialog opened 120 ms ago waits 180 ms
            // more, passed as 0.18 after dividing by 1000.
            final long delay = defaultDelay - (System.currentTimeMillis() - dialog.startTime);

            if (delay > 0) {
                Monitor2.sleep(delay / 1000.0);
            }
        }

        UiThread.runLater(() -> {
            dialog.panel.hideBusy();
            // The dialog may be disposed by the time this runs, so close is skipped then, but
            // hideBusy has already run.
            if (dialog.isDisposed())
                return;

            dialog.close(-1);
        });
    }

    @Override
    public boolean isDone() {
        return dialog.panel.isDone();
    }

    @Override
    public void setPending(final boolean pending) {
        dialog.panel.setPending(pending);
    }
}
