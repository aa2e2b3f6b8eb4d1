/*
 * Enabled only while the email field is empty or holds a valid address. Performing writes the log,
 * calls finish(false), and submits the report through report.storage. Back on the UI thread,
 * success dismisses the dialog; failure calls finish(true) and opens an error dialog.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Sends the bug report in the background; the dialog closes once the report server took it.
 */
final class BugReportAction extends Action {
    private final BugReport report;

    BugReportAction(@NotNull BugReport report, @NotNull String name) {
        super(name);
        this.report = report;
    }

    void cancel() {
        updateEnabled();
    }

    @Override
    protected boolean isAvailable() {
        final String email = report.createAction().getText();
        // An empty email is accepted, so a report can be sent without an address.
        return email.isEmpty() || StringUtil.isValidEmail(email);
    }

    @Override
    protected void doPerform() {
        final String email = report.createAction().getText();
        final String comment = report.getSubject();
        report.writeLog(email);
        report.finish(false);
        report.storage.execute(() -> {
            final String error = report.submitReport(email, comment);
            UiThread.runLater(() -> {
                // A null error from submitReport means the send succeeded.
                if (error == null) {
                    report.onDismiss();
                    return;
                }
                report.finish(true);
                TaskFactory.showError(null, report.title, "Sending the bug report has failed.", error, true, report.parent).open(DialogListener.NONE);
            });
        });
    }
}
