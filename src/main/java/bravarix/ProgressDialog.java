/*
 * Opens a dialog holding a ProgressPanel and, once it opens, runs a ProgressTask on the given
 * ProcessRunner. The task reports progress through a handle built from the panel and the shell's
 * taskbar reporter, and checks for stop through a DialogMonitor, whose finish closes the dialog.
 * With no callback, the task's UiAction is stored under the dialog's lock and, after the dialog
 * closes, run with the listener given to showWithOptions. populateShell must create the panel and
 * handle before onOpen submits the task, because the task uses both.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final public class ProgressDialog extends Dialog {
    private final ProgressTask task;
    private final ProcessRunner context;

    private final boolean cancellable;
    private final boolean showBar;
    private final ProgressMonitor2 monitor;
    private final UiActionHandler callback;
    /**
     * Start of the minimum display time that DialogMonitor.finish measures.
     */
    final long startTime;

    /**
     * Package-visible so DialogMonitor can reach it; null until populateShell runs.
     */
    ProgressPanel panel;
    private ProgressHandle monitorHandle;

    /**
     * Written on the task's thread and read by the close handler, both while holding this dialog's
     * monitor.
     */
    private UiAction result;

    public static void show(@NotNull final ProgressTask task,
                            @NotNull final ProcessRunner context,
                            @NotNull final String dialogTitle,
                            final boolean isCancellable,
                            final boolean showBar,
                            @NotNull final DialogListener2 dialogListener) {
        // show always passes non-resizable and no anchor control.
        showWithOptions(task, context, dialogTitle, false, isCancellable, showBar, null, dialogListener);
    }

    public static void showWithOptions(@NotNull final ProgressTask task,
                            @NotNull final ProcessRunner context,
                            @NotNull final String dialogTitle,
                            final boolean resizable,
                            final boolean isCancellable,
                            final boolean showBar,
                            @Nullable final Control attachedControl,
                            @NotNull final DialogListener2 dialogListener) {
        UiThread.assertUiThread();

        // SWT shell style bits; 0x10 makes the shell resizable
        int style = 2148;
        if (resizable) {
            style |= SWT.RESIZE;
        }
        // Callback is always null from here, so onOpen stores the task's result in the field
        // rather than handing it to a handler.
        var dialog = new ProgressDialog(style,
            task, context, isCancellable, showBar,
            dialogTitle,
            attachedControl, null, dialogListener);

        dialog.open((DialogListener) ignored -> {
            UiAction result;

            synchronized (dialog) {
                // Read under the same lock the task's thread writes with, so the stored action is
                // seen here.
                result = dialog.result;
            }

            // A null action, from a task that returned null or threw AlreadyDoneException, leaves
            // nothing to run.
            if (result != null) {
                result.runInEdt(dialogListener);
            }
        });
    }

    private ProgressDialog(final int style,
                           @NotNull final ProgressTask task,
                           @NotNull final ProcessRunner context,
                           final boolean cancellable,
                           final boolean showBar,
                           final String dialogTitle,
                           @Nullable final Control attachedControl,
                           @Nullable final UiActionHandler callback,
                           @NotNull final DialogListener2 dialogListener) {
        super(style, "progress", dialogListener);
        configureElement(ElementKind.dialogTitle, ElementMode.remove);

        this.task = task;
        this.context = context;
        this.cancellable = cancellable;
        this.showBar = showBar;
        this.callback = callback;

        // DialogMonitor compares the current time against this value.
        startTime = System.currentTimeMillis();

        setTitle(dialogTitle);
        applyDefaults();
        if (attachedControl != null) {
            setAnchor(attachedControl);
        }

        // The monitor only stores this dialog; it reads startTime and panel later, when the task
        // calls it.
        monitor = new DialogMonitor(this);
    }

    @Override
    protected void populateShell(@NotNull final Shell shell) {
        panel = new ProgressPanel(cancellable, showBar);
        // The task reports its progress through this handle.
        monitorHandle = ProgressHandles.create(panel, TaskBarProgress.getProgressReporter(shell));

        setDefaultButton(panel.getStopButton());

        final Composite parent = ControlFactory.createPanel(shell);
        final Control control = panel.createControl(true, parent);

        final Insets margins = UiMetrics.getDefault().getDialogInsets(parent);
        final TableGridLayout layout = TableGridLayout.create(parent);
        layout.addColumn(margins.left);
        // Middle column grows, with 320 scaled by the DPI factor as its base size; margin columns
        // and rows frame the panel placed at cell (1,1).
        layout.addGrowColumn(320 * ScaleUtil.getDpiFactor(parent));
        layout.addColumn(margins.right);
        layout.addRow(margins.top);
        layout.addRow();
        layout.addRow(margins.bottom);
        layout.place(control, 1, 1);
    }

    @Override
    public void onCancel() {
        // Marks the panel's stop state complete, which the task then sees through isDone.
        panel.cancel();
    }

    @Override
    protected void onOpen() {
        // Busy cursor and wait message are set before the task is submitted.
        panel.showBusy();
        super.onOpen();

        // Task runs on the runner, not on the caller's thread.
        context.submit(() -> {
            UiAction result = null;
            try {
                result = task.run(monitorHandle, monitor);

                if (callback == null) {
                    synchronized (ProgressDialog.this) {
                        ProgressDialog.this.result = result;
                    }

                    // This return still passes through finally, so the result is stored before
                    // finish closes the dialog and the close handler reads it.
                    return;
                }
            } catch (final AlreadyDoneException ignored) {
            } finally {
                // Runs on success, on AlreadyDoneException and on early return, so the dialog is
                // told to close after the task has run.
                monitor.finish();
            }

            if (result != null) {
                // Reached only with a callback; it runs on the task's thread after finish.
                callback.handle(result);
            }
        });
    }
}
