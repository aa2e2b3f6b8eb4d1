package bravarix;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

public abstract class FatalErrorShell extends ContentDialog {
    protected final DialogAction closeOnExit;
    private final Action forceExitAction;

    protected FatalErrorShell(int style, @NotNull String title, boolean forceExit, DialogListener2 listener) {
        // 0x10000: application-modal style bit
        super(style | 0x10000, title, listener);

        setHeading("Internal Error");

        closeOnExit = new DialogAction(this, Messages.getExitLabel(), -1);
        closeOnExit.setChecked(forceExit);

        forceExitAction = new DialogButtonAction(this, "Force Exit");
    }

    @Override
    protected void buttonPressed(int id) {
        if (!closeOnExit.isChecked())
            return;

        super.buttonPressed(id);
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
        UiThread.shutdown();
        System.exit(1);
    }
}
