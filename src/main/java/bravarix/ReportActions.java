/*
 * Handles link ids from the report texts. The id "email" opens the mail client. Any other id
 * targets the report file: it is revealed in the desktop file manager when one is available,
 * otherwise its absolute path is copied to the clipboard. setValue performs the click, getValue
 * describes it, and bindValue builds a context menu whose default item does the same thing as the
 * click. The menu actions keep a reference to this object to reach the report, the mail client and
 * the revealer.
 */
package bravarix;

import com.miratra.io.FileRevealer;
import com.miratra.io.PathUtils;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Provides the actions for the report -- opening the email client, copying the email address,
 * copying the file path, revealing the file.
 */
class ReportActions implements ActionListener {
    final EmailClientLauncher mailClient;
    final FileRevealer desktopSupport;
    final BugReport report;
    final Display display;

    ReportActions(BugReport report, EmailClientLauncher mailClient, FileRevealer desktopSupport, Display display)
    {
        this.report = report;
        this.mailClient = mailClient;
        this.desktopSupport = desktopSupport;
        this.display = display;
    }

    @Override
    public void setValue(@NotNull String id, Object data) {
        // The data argument is ignored. Every id other than "email", including unexpected ones,
        // takes the file branch.
        if (id.equals("email"))
            mailClient.open(report.parent);
        else if (desktopSupport.isAvailable())
            desktopSupport.reveal(report.reportFile);
        else
            ScaleUtil.copyToClipboard(PathUtils.absolutePathString(report.reportFile), display);
    }

    @Override
    public String getValue(@NotNull String id) {
        // Mirrors the branches of setValue, so the text always describes what a click will do.
        if ("email".equals(id))
            return "Open email client.";
        else if (desktopSupport.isAvailable())
            return "Reveal bug-file in " + desktopSupport.getManagerName() + ".";
        else
            return "Copy file path.";
    }

    @Override
    public void bindValue(@NotNull String id, Object data, @NotNull MenuBuilder menu, @NotNull Control control) {
        if ("email".equals(id)) {
            menu.addDefaultItem(new OpenEmailAction(this, "Open Email-Client"));
            menu.addItem(new CopyEmailAction(this, "Copy Email Address", control));
        } else {
            // The copy-path item is always present for file ids; it becomes the default only when
            // revealing is unavailable.
            CopyFilePathAction copyFilePathAction = new CopyFilePathAction(this, "Copy File Path", control);
            if (desktopSupport.isAvailable()) {
                menu.addDefaultItem(new RevealInFolderAction(this, "Reveal in " + desktopSupport.getManagerName()));
                menu.addItem(copyFilePathAction);
            } else {
                menu.addDefaultItem(copyFilePathAction);
            }
        }
    }
}
