/*
 * Updater window showing five labelled step rows above a progress panel. startJob hands work to
 * the process runner, and a ProgressBridge reports progress back to the panel. updateStepStatus
 * moves the emphasis and busy icon from row to row. showErrorAndExit and reportFailure end the
 * process unless the user chooses Retry in reportFailure.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** @noinspection Convert2Lambda, Anonymous2MethodRef, SameParameterValue */
final class UpdateDialog {
  private static final Logger LOG = LoggerFactory.getLogger("smartgit.update");
  private final ProcessRunner taskRunner;
  private final Shell shell;
  final ProgressPanel progress;
  final String title;
  private final Updater updater;
  private final ProgressMonitor2 progressListener;
  final DialogListener2 shellContext;

  final StepRow checkRow;
  final StepRow buildRow;
  final StepRow verifyRow;
  final StepRow activateRow;
  final StepRow cleanupRow;

  //
  // public
  //

  public UpdateDialog(
    @NotNull ProcessRunner taskRunner,
    @NotNull Display display,
    @NotNull Updater context
  ) {
    progress = new ProgressPanel(false, true);
    updater = context;
    this.taskRunner = taskRunner;
    shell = new Shell(display, SWT.BORDER | SWT.TITLE);
    // This title is also the window title of the ErrorDialog.
    title = UserIdentity.getName() + " Updater";
    shell.setText(title);

    if (!Platform2.isMac()) {
      shell.setImages(Dialogs.getImages());
    }

    progress.setListener(TaskBarProgress.getProgressReporter(shell));

    shellContext = UiThread.getContextFactory().bindShell(shell);
    progressListener = new ProgressBridge(this);

    Control control = progress.createControl(true, shell);
    Insets insets = UiMetrics.getDefault().getDialogInsets(shell);

    // The columns are: left inset, icon column of 16 times the display factor, gap, step text
    // column growing from 350 times the factor, right inset. At a factor of 2 the icon column is
    // 32 and the text column is at least 700.
    int scale = ScaleUtil.getDpiFactor(shell);
    TableGridLayout layout = TableGridLayout.create(shell);
    layout.addColumn(insets.left);
    layout.addColumn(16 * scale);
    layout.addPixelColumn2();
    layout.addGrowColumn(350 * scale);
    layout.addColumn(insets.right);

    layout.addPixelRow2();
    checkRow = createStepRow("Checking existing installation", layout, shell);
    layout.addPixelRow2();
    buildRow = createStepRow("Building new installation", layout, shell);
    layout.addPixelRow2();
    verifyRow = createStepRow("Verifying new installation", layout, shell);
    layout.addPixelRow2();
    activateRow = createStepRow("Activating new installation", layout, shell);
    layout.addPixelRow2();
    cleanupRow = createStepRow("Cleaning up old installation", layout, shell);
    layout.addPixelRow2();

    layout.addPixelRow2();
    // The progress control sits below the steps, starting at the icon column.
    layout.place(control, layout.addRow(), 1, 1, 3);
    layout.addPixelRow2();

    shell.pack();
    ScaleUtil.centerOnParent(shell);
    shell.open();
  }

  public void startJob(ProgressTask task) {
    // Showing the busy state and handing over the task happen in one synchronous UI call.
    UiThread.runSync(() -> {
      this.progress.showBusy();
      this.taskRunner.run(new TaskRunnable(
        task, this.progress, this.progressListener, new DialogCallback(this.shellContext)
      ));
    });
  }

  public void showErrorAndExit(@Nullable String where, String errorMessage, String buttonText, String details) {
    // Must be called off the UI thread. The dialog is queued on the UI thread, and this thread
    // exits with 22 after Monitor2.sleep(10.0) whether or not the dialog was answered. Confirming
    // earlier exits with 21 through CloseHandler.
    UiThread.checkNotUiThread();
    UiThread.runLater(() -> TaskFactory.showError(where, errorMessage, buttonText, details, true, shellContext)
      .open(new CloseHandler(this)));
    Monitor2.sleep(10.0);
    System.exit(22);
  }

  public void reportFailure(String where, String errorMessage) {
    LOG.error(where + ": " + errorMessage);
    // Blocks until a button is pressed. Any result other than Retry, including Exit's -1, ends the
    // process with 23. Retry returns to the caller.
    int result = new ErrorDialog(this, where, errorMessage).getResult();
    // 2 is the id of the Retry button
    if (result != 2) {
      System.exit(23);
    }
  }

  public UpdateUi createView() {
    return new UpdateView(this);
  }

  @SafeVarargs
  final void updateStepStatus(@Nullable StepRow current, StepRow... rows) {
    UiThread.runSync(() -> {
      // The current step, if any, gets the emphasized font and the busy state. Every listed row
      // loses the busy state, shows the updater's image, returns to the system font, and the shell
      // is laid out again.
      if (current != null) {
        current.text.setFont(UiThread.getFonts().getEmphasizedFont());
        current.updater.setBusy(true);
      }

      for (StepRow row : rows) {
        row.updater.setBusy(false);
        row.icon.setImage(updater.getImage());
        row.text.setFont(UiThread.getFonts().getSystemFont());
      }

      shell.layout(true, true);
    }, this.shell);
  }

  private static StepRow createStepRow(
    @NotNull String heading,
    @NotNull TableGridLayout layout,
    @NotNull Composite shell
  ) {
    Label icon = new Label(shell, SWT.NONE);
    Point iconDims = LayoutUtil.getPreferredSize(icon);

    Label label = new Label(shell, SWT.NONE);
    label.setText(heading);
    label.setFont(UiThread.getFonts().getEmphasizedFont());
    Point boldDims = LayoutUtil.getPreferredSize(label);
    label.setFont(UiThread.getFonts().getSystemFont());
    Point dims = LayoutUtil.getPreferredSize(label);

    // The row height is the largest of the icon height and the label height in both fonts. This
    // keeps the height fixed when updateStepStatus later switches the label's font.
    int row = layout.addRow(Math.max(iconDims.y, Math.max(boldDims.y, dims.y)));
    layout.place(icon, row, 1, 1, 1, false, true, false, true);
    layout.place(label, row, 3, false, true, false, true);

    LabelImageUpdater updater = new LabelImageUpdater(shell, icon);
    return new StepRow(icon, label, updater);
  }

}
