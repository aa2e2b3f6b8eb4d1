/*
 * Base for application-modal error dialogs with a checkable exit option and a force-exit action.
 * Subclasses place the force-exit button through createForceExitButton and can end the process
 * with exitApplication. Closing only goes ahead while the exit option reports selected. Each close
 * result is passed to the registered close listeners in the order they were added.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

public abstract class FatalErrorShell extends ContentDialog {
    protected final DialogAction closeOnExit;
    private final Action forceExitAction;
    private final List<DialogListener> closeListeners = new ArrayList<>();

    protected FatalErrorShell(int style, @NotNull String title, boolean forceExit, DialogListener2 listener) {
        // 0x10000: application-modal style bit
        super(style | SWT.APPLICATION_MODAL, title, listener);

        setTitle("Internal Error");

        closeOnExit = new DialogAction(this, Messages.getExitLabel(), -1);
        closeOnExit.setSelectable(true);
        // The exit option starts checked exactly when forceExit is true.
        closeOnExit.setChecked(forceExit);

        forceExitAction = new DialogButtonAction(this, "Force Exit");
    }

    @Override
    protected void close(int id) {
        // Close requests are dropped while the option is not selected, so the dialog stays open.
        if (!closeOnExit.isSelected())
            return;

        super.close(id);
    }

    @Override
    protected void onClose(int result) {
        closeListeners.forEach(listener -> listener.handleOption(result));
    }

    public void addCloseListener(@NotNull DialogListener listener) {
        closeListeners.add(listener);
    }

    public void unlockExit() {
        if (DebugFlags.debug) {
            return;
        }

        closeOnExit.setChecked(false);
    }

    protected Button createForceExitButton(DialogButtons buttons) {
        return buttons.createButton(forceExitAction, ButtonRole.AFFIRMATION_DANGEROUS);
    }

    protected void exitApplication() {
        // The UI thread is shut down before the process exits with status 1; this method does not
        // return.
        UiThread.shutdown();
        System.exit(1);
    }
}
