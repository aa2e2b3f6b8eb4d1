/*
 * Specializes BugReport for the send dialog. The subject comes from the dialog's details text, the
 * reply-to editor comes from the dialog, and the archive gets the bug log as a single "bug.txt"
 * entry. After a send attempt, both dialog inputs are set to enabled or disabled according to the
 * result. Dismissing closes the dialog with result 2 when closeOnExit is enabled; otherwise it
 * exits the application.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.miratra.io.FileUtil;
import org.jetbrains.annotations.Nullable;

class BugReportSendTask extends BugReport {
    final Path logFile2;
    final BugReportSendDialog dialog;

    BugReportSendTask(BugReportSendDialog dialog, String title, String summary, String subject, Path reportFile, String emailAddress, String version, String about, BugFileWriter fileWriter, Path emailFile, ArchiveInfo archiveInfo, ProcessRunner processRunner, ActionContext context, Path bugLog)
    {
        super(title, summary, subject, reportFile, emailAddress, version, about, fileWriter, emailFile, archiveInfo, processRunner, context);
        this.dialog = dialog;
        logFile2 = bugLog;
    }

    @Override
    protected LimitedTextEditor createAction() { return dialog.replyToField; }

    @Override
    @Nullable
    protected String getSubject() { return dialog.detailsPanel.getText(); }

    @Override
    protected void writeEntries(ZipOutputStream output) throws IOException {
        output.putNextEntry(new ZipEntry("bug.txt"));
        try (InputStream input = Files.newInputStream(logFile2)) {
            FileUtil.copyStream(input, output);
        }
        output.closeEntry();
    }

    @Override
    protected void onSendResult(boolean success) {
        // Both fields follow the same flag, so a failed send leaves neither editable.
        dialog.detailsPanel.setEnabled2(success);
        dialog.replyToField.setEnabled2(success);
    }

    @Override
    protected void onDismiss() {
        if (dialog.closeOnExit.isEnabled()) {
            dialog.close(2);
        } else {
            dialog.exitApplication();
        }
    }
}
