/*
 * Builds a question dialog whose button row holds a custom action button, an optional extra
 * affirmative button and a cancel button. The static create method is the only way to construct
 * it. The dialog content, which pairs the action label with its description, is built once in the
 * constructor and reused by createButton.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfirmDialog extends MessageDialog {
    private final DialogContent content;
    private String extraButtonLabel;
    private String cancelLabel = Messages.cancelText();

    public static ConfirmDialog create(@Nullable final String title, final String message, final String details, final String footer, final String actionLabel, final String actionDescription, final boolean applicationModal, final DialogListener2 listener) {
        return new ConfirmDialog(QUESTION, title, message, details, footer, actionDescription, actionLabel, applicationModal, listener);
    }

    private ConfirmDialog(@NotNull final MessageType messageType, @Nullable final String title, @NotNull final String message, @NotNull final String details, final String footer, @NotNull final String actionDescription, @NotNull final String actionLabel, final boolean applicationModal, @NotNull final DialogListener2 listener) {
        // DIALOG_TRIM is always set; APPLICATION_MODAL is added only when applicationModal is
        // true, since SWT.NONE leaves the style unchanged.
        super(SWT.DIALOG_TRIM | (applicationModal ? SWT.APPLICATION_MODAL : SWT.NONE), messageType, title, message, details, footer, listener);
        this.content = new DialogContent(actionLabel, actionDescription, message, listener);
    }

    @Override
    protected Button createButton(@NotNull final DialogButtons dialogButtons, @NotNull final ButtonGroup buttonGroup) {
        final Button actionButton = this.createActionButton(this.content, ButtonRole.OTHER, dialogButtons, buttonGroup);
        if (this.extraButtonLabel != null) {
            this.createTextButton(this.extraButtonLabel, 2, ButtonRole.AFFIRMATION, dialogButtons, buttonGroup);
        }
        this.createTextButton(this.cancelLabel, -1, ButtonRole.CANCEL, dialogButtons, null);
        return actionButton;
    }
}
