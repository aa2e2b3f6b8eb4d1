/*
 * Builds a label, an optional progress bar and an optional stop button, and keeps them in step
 * with a running task. The progress and text setters store values under the panel's lock and
 * schedule a delayed update, which applies them on the UI thread. cancel marks a ScheduledFlag
 * complete, which isDone reports to the task, and setPending enables the stop action.
 * createControl must run before showBusy, hideBusy and any update, since those use the widgets and
 * busy toggle it creates.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final public class ProgressPanel extends DelayedUpdater implements ProgressReporter, ArchiveInfo {
    /**
     * Shared stop state: cancel completes it, hideBusy resets it, and setPending passes straight
     * to it.
     */
    private final ScheduledFlag state = new ScheduledFlag();
    private final boolean cancellable;
    private final boolean showProgressBar;

    private ToggleListener busyDialog;
    private Label label;
    private ProgressBar progressBar;
    private Action stopAction;
    private Button stopButton;
    private ProgressHandle listener;

    /**
     * current, total and text are guarded by the panel's lock: the setters write them and update
     * reads them.
     */
    private long current;
    private long total;
    private String text;

    @NotNull
    public static String waitMessage() {
        return Messages.localize("Please wait");
    }

    public ProgressPanel(final boolean cancellable, final boolean showProgressBar) {
        super(50, false, true);

        this.cancellable = cancellable;
        this.showProgressBar = showProgressBar;
    }

    @Override
    public boolean isDisposed() {
        // Disposed once either existing widget is disposed; before createControl both are null, so
        // this is false.
        return progressBar != null && progressBar.isDisposed() || label != null && label.isDisposed();
    }

    @Override
    protected void update() {
        UiThread.runLater(() -> {
            // The update runs later on the UI thread, when the widgets may already be gone, so it
            // stops then.
            if (progressBar != null && progressBar.isDisposed() || label.isDisposed())
                return;

            synchronized (ProgressPanel.this) {
                // A total of 0 means no progress has been set, so the bar and listener are left
                // alone; the text still updates.
                if (total != 0 && progressBar != null) {
                    ControlFactory.setProgress(current, total, progressBar);

                    if (listener != null)
                        listener.setProgress(current, total);
                }

                // A null text is shown as empty.
                label.setText(StringUtil.nullToEmpty(text));
            }
        });
    }

    @Override
    public void setProgress(final long current, final long total) {
        // Requires 0 <= current <= total: (3, 10) passes, while (11, 10) fails the third check.
        Assertions.assertTrue(current >= 0);
        Assertions.assertTrue(total >= 0);
        Assertions.assertTrue(current <= total);

        synchronized (this) {
            this.current = current;
            this.total = total;
        }

        showBar();
    }

    @Override
    public void setText(final String text) {
        synchronized (this) {
            this.text = text;
        }

        showBar(true);
    }

    @Override
    public boolean isDone() {
        return state.isDone();
    }

    @Override
    public void setPending(final boolean pending) {
        state.setPending(pending);

        // Widgets are touched only on the UI thread; stopAction is null when the panel is not
        // cancellable.
        UiThread.runLater(() -> {
            if (stopAction != null)
                stopAction.setEnabled(pending);
        });

        focusStopButton();
    }

    @Override
    public void showBusy() {
        // Touches the label directly, so this must run on the UI thread after createControl.
        label.setText(waitMessage());
        if (progressBar != null)
            progressBar.setSelection(0);

        busyDialog.onChanged(true);
    }

    @Override
    public void hideBusy() {
        // Clears any stop request so the flag starts fresh for the next task.
        state.reset();

        busyDialog.onChanged(false);
    }

    public void cancel() {
        synchronized (ProgressPanel.this) {
            state.complete();
        }
    }

    public Button getStopButton() {
        return stopButton;
    }

    public Control createControl(final boolean stopButtonOnRight,
                                 final Composite parent) {
        // Puts a busy cursor on the shell; showBusy and hideBusy switch the returned toggle.
        busyDialog = CursorStack.showBusy(parent.getShell());

        final Composite control = ControlFactory.createPanel(parent);

        label = ControlFactory.createLabel(waitMessage(), SWT.WRAP, control);
        label.setFont(UiThread.getFonts().getSystemFont());

        if (showProgressBar)
            progressBar = ControlFactory.createProgressBar(control);

        if (!cancellable) {
            // Non-cancellable: one growing column, with the label, then a pixel gap row and the
            // bar when present.
            final TableGridLayout layout = TableGridLayout.create(control);
            layout.addGrowColumn();

            int row = layout.addRow();
            layout.place(label, row, 0);

            if (progressBar != null) {
                layout.addPixelRow();
                row = layout.addRow();
                layout.place(progressBar, row, 0);
            }
        } else {
            stopAction = new StopAction(this, "Stop");
            // Stays disabled until setPending(true) enables it.
            stopAction.setEnabled(false);

            stopButton = ActionControls.createChooserButton(stopAction, control);

            final TableGridLayout layout = TableGridLayout.create(control);
            layout.addGrowColumn();
            if (stopButtonOnRight) {
                // Second column holds the button in its own row below; the label and bar span both
                // columns.
                layout.addColumn();

                int row = layout.addRow();
                layout.place(label, row, 0, 1, 2);

                if (progressBar != null) {
                    layout.addPixelRow();
                    row = layout.addRow();
                    layout.place(progressBar, row, 0, 1, 2);
                }

                layout.addPixelRow();
                row = layout.addRow();
                layout.place(stopButton, row, 1);
            } else {
                // Columns are text, a pixel gap and the button.
                layout.addPixelColumn();
                layout.addColumn();

                layout.addFillRow();

                layout.place(label, 0, 0, 1, 1, false, true, true, true);

                if (progressBar != null) {
                    layout.addPixelRow();
                    int row = layout.addRow();

                    layout.place(progressBar, row, 0);
                }

                // The button spans every row added so far, lastRowIndex() + 1 of them: fill, gap
                // and bar rows give indices 0 to 2, so it spans 3, and without a bar it spans 1.
                layout.place(stopButton, 0, 2, layout.lastRowIndex() + 1, 1, false, true, true, true);
            }
        }

        return control;
    }

    public void focusStopButton() {
        UiThread.runLater(() -> {
            if (stopButton != null && !stopButton.isDisposed()) {
                // Only an enabled button takes focus, so focus moves once setPending(true) enables
                // the stop action.
                if (stopButton.isEnabled())
                    stopButton.setFocus();
            }
        });
    }

    /**
     * May be null; when set, update also passes progress to it whenever total is nonzero.
     */
    public void setListener(@Nullable final ProgressHandle listener) {
        this.listener = listener;
    }
}
