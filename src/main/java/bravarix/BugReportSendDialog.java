/*
 * Builds a resizable dialog that asks what the user did and for an optional reply-to address, then
 * hands the sending to a BugReportSendTask. The constructor creates that task, passing the dialog
 * both as its dialog and as its ArchiveInfo, and places the email file "bugreport-email.txt" next
 * to the bug file. createContent fills detailsPanel and replyToField, which the task reads and
 * enables or disables through its overrides, so those fields stay null until content exists. The
 * task's progress becomes the default affirmative button, and the task supplies the listener for
 * the bracketed links in the hint texts.
 */
package bravarix;

import java.nio.file.Path;

import com.miratra.io.PathUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog to send a bug report together with the log-file.
 */
public final class BugReportSendDialog extends FatalErrorShell implements ArchiveInfo {
    /**
     * Holds the send logic; it reaches back into this dialog's fields rather than being passed
     * their values.
     */
    private final BugReport sender;
    private final String emailAddress;

    /**
     * Package-private so that BugReportSendTask can read the text and toggle the enabled state.
     */
    MultiLineTextField detailsPanel;
    LimitedTextEditor replyToField;

    public BugReportSendDialog(Path bugFile, Path bugLog, String emailTo, String appId, boolean showExitButton, @NotNull String aboutText, BugFileWriter bugFileWriter, @NotNull ProcessRunner processRunner, @NotNull ActionContext actionContext)
    {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, "qBugReportSend", showExitButton, actionContext);
        this.emailAddress = emailTo;

        Path emailFile = PathUtils.resolveSiblingChecked(bugFile, "bugreport-email.txt");

        this.sender = new BugReportSendTask(this, getTitle(), "Report Bug", "Bug report", bugFile, emailTo, appId, aboutText, bugFileWriter, emailFile, this, processRunner, actionContext, bugLog);
    }

    @Override
    protected void addButtons(@NotNull DialogButtons buttons) {
        Button button = buttons.createButton(this.sender.getProgress(), ButtonRole.AFFIRMATION);

        // The cancel button exists only when closing is enabled; createForceExitButton is called
        // in either case.
        if (this.closeOnExit.isEnabled())
            buttons.createButton(this.closeOnExit, ButtonRole.CANCEL);
        createForceExitButton(buttons);
        setDefaultButton(button);
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        Composite panel = ControlFactory.createPanel(parent);
        this.detailsPanel = new MultiLineTextField(null, false, panel);

        this.replyToField = new LimitedTextEditor("Reply To", false, panel);
        // The value from the task pre-fills the reply-to field only when StringUtil accepts it as
        // a valid email address; otherwise the field stays empty.
        String replyTo = this.sender.readLog();
        if (StringUtil.isValidEmail(replyTo))
            this.replyToField.setText(replyTo);
        this.replyToField.focus();
        this.replyToField.prepare();
        // Every edit of the reply-to field calls cancel on the task. The call right after it does
        // the same once for the initial state.
        this.replyToField.addEditorListener(editor -> this.sender.cancel());
        this.sender.cancel();

        ActionListener listener = this.sender.createWidget(parent.getDisplay());
        // Wrap width for the hint texts, scaled for the screen: a DPI factor of 2 gives 800
        // pixels.
        int hintWidth = 400 * ScaleUtil.getDpiFactor(panel);

        // There are five columns. Text content is placed starting at column 2, and column 0 holds
        // the info icon on the left.
        TableGridLayout layout = TableGridLayout.create(panel);
        layout.addColumn();
        layout.addPixelColumn();
        layout.addColumn();
        layout.addPixelColumn2();
        layout.addGrowColumn();
        layout.place(ControlFactory2.createSimpleLabel("Sorry for the trouble!", UiThread.getFonts().getEmphasizedFont(), panel), layout.addRow(), 2, 1, 3);
        layout.addPixelRow2();
        layout.place(ControlFactory2.createStyledPane("What did you do? We often solve a difficult bug after receiving just one good hint!", UiThread.getFonts().getSystemFont(), hintWidth, panel, listener), layout.addRow(), 2, 1, 3);
        layout.addPixelRow();
        layout.place(this.detailsPanel.getControl(), layout.addGrowRow(100 * ScaleUtil.getDpiFactor(panel)), 2, 1, 3);
        layout.addPixelRow();
        layout.place2(this.replyToField, layout.addRow(), 2);
        layout.addPixelRow2();
        // The square-bracket markup ([file ...] and [email ...]) is rendered by the styled pane,
        // and clicks on it go to the listener the task created above.
        layout.place(ControlFactory2.createStyledPane("The [file log-file] will be sent with this bug report. Alternatively, you may send it to [email " + this.emailAddress + "].", UiThread.getFonts().getInfoFont(), hintWidth, panel, listener), layout.addRow(), 2, 1, 3);

        // Placed after all rows have been added, so that lastRowIndex covers the whole text stack.
        layout.place(ControlFactory.createImageLabel(UiImages.getInfoIcon(), panel), 0, 0, layout.lastRowIndex(), 1, true, true, false, true);

        return panel;
    }

    @Override
    protected void onClose(int result) {
        // The parent's close handling runs first; the typed details are then cleared.
        super.onClose(result);
        this.detailsPanel.setText(null);
    }
}
