/*
 * Message dialog whose static factories log the texts and open it as a warning, info or error
 * message, optionally modal. Before its buttons are built, a caller can change the affirmation
 * text and add a checkbox. The checkbox state is copied on close, so isChecked can be read after
 * the dialog is gone. When timeoutSeconds is positive, the affirmation button starts disabled and
 * a timer set in onOpen enables it.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TaskFactory extends MessageDialog {
	@NotNull
	public static TaskFactory createWarning(@Nullable String headline, @NotNull String info, @NotNull String message, @Nullable String details, boolean modal, @NotNull DialogListener2 listener) {
		LoggerFactory.getLogger("q.dialog").info("Show (warn): " + info + " - " + message + " - " + details);
		return new TaskFactory(WARNING, headline, info, message, details, modal, listener);
	}

	@NotNull
	public static TaskFactory createMessage(@Nullable String headline, @NotNull String info, @NotNull String message, @Nullable String details, boolean modal, @NotNull DialogListener2 listener) {
		LoggerFactory.getLogger("q.dialog").info("Show: " + info + " - " + message + " - " + details);
		return new TaskFactory(INFO, headline, info, message, details, modal, listener);
	}

	@NotNull
	public static TaskFactory showError(@Nullable String headline, @NotNull String info, @NotNull String message, @Nullable String details, boolean modal, @NotNull DialogListener2 listener) {
		LoggerFactory.getLogger("q.dialog").info("Show (error): " + info + " - " + message + " - " + details);
		return new TaskFactory(ERROR, headline, info, message, details, modal, listener);
	}
	
	private String affirmationText = Messages.getAffirmationText();
	private String checkboxLabel;
	private int timeoutSeconds;
	private DialogAction affirmationButton;
	private Button checkbox;
	private boolean checked;

	private TaskFactory(@NotNull MessageType messageType, @Nullable String headline, @NotNull String info, @NotNull String message, @Nullable String details, boolean modal, @NotNull DialogListener2 listener) {
		// A modal dialog adds 65536 to the fixed option bits passed to the superclass.
		super(SWT.DIALOG_TRIM | (modal ? SWT.APPLICATION_MODAL : SWT.NONE), messageType, headline, info, message, details, listener);
	}
	
	@Override
	protected Button createButton(@NotNull DialogButtons buttons, @NotNull ButtonGroup buttonGroup) {
		// The checkbox exists only if setCheckboxLabel was called before the buttons are created.
		if (checkboxLabel != null) {
			checkbox = buttons.addTextButton(checkboxLabel);
			buttonGroup.addButton(checkbox);
		}
		// The affirmation action carries option 2, which listeners such as BackgroundTask treat as
		// confirmation.
		affirmationButton = new DialogAction(this, affirmationText, 2);
		if (timeoutSeconds > 0)
			affirmationButton.setEnabled(false);
		return createActionButton(affirmationButton, ButtonRole.CANCEL, buttons, null);
	}
	
	@Override
	protected void onOpen() {
		super.onOpen();

		if (timeoutSeconds == 0)
			return;
		
		// The delay is in milliseconds, so 5 seconds gives 5000; the dialog may have closed by
		// then, hence the disposal check.
		UiThread.timerExec(timeoutSeconds * 1000, () -> {
			if (isDisposed())
				return;

			affirmationButton.setEnabled(true);
		});
	}
	
	@Override
	protected void affirm() {
		// Runs the affirmation action directly, as if its button had been pressed.
		affirmationButton.run();
	}
	
	@Override
	protected void onClose(int options) {
		// Save state of the checkbox
		if (checkbox != null)
			checked = checkbox.getSelection();
		
		// The selection is read before super.onClose, while the checkbox still exists.
		super.onClose(options);			
	}
	
	public void setAffirmationText(@NotNull String text) {
		this.affirmationText = text;
	}

	public void setCheckboxLabel(@NotNull String label) {
		this.checkboxLabel = label;
	}

	/**
	 * Throws when no checkbox was created. Before the dialog closes it returns false, because
	 * checked is only copied in onClose.
	 */
	public boolean isChecked() {
		if (checkbox == null)
			throw new ActionException("no checkbox defined");
		
		return checked;
	}
}
