/*
 * Dialog base with an affirmation button and a cancel button, whose actions are created on first
 * use and then reused. Triggering the affirmation calls accept, which closes the dialog with
 * option 2; the cancel action carries -1.
 */
package bravarix;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

public abstract class ShellDialog extends ContentDialog {
	private Action affirmationButton;
	private Action cancelButton;

	protected ShellDialog(int options, @NotNull String title, @NotNull DialogListener2 listener) {
		super(options, title, listener);
	}
	
	/**
	 * Both buttons come from the cached actions; the affirmation button is also registered through
	 * setAffirmationButton.
	 */
	@Override
	protected void addButtons(@NotNull DialogButtons buttons) {
		final Button button = buttons.createButton(affirmation(), ButtonRole.AFFIRMATION);
		buttons.createButton(cancel(), ButtonRole.CANCEL);
		setAffirmationButton(button);
	}
	
	/**
	 * Creates the action on the first call, so addButtons and subclasses share one instance.
	 */
	protected final Action affirmation() {
		if (affirmationButton == null) {
			affirmationButton = new AffirmationAction(this);
			affirmationButton.setName(Messages.getAffirmationText());
		}
		return affirmationButton;
	}
	
	protected final Action cancel() {
		if (cancelButton == null) {
			cancelButton = new DialogAction(this, Messages.cancelText(), -1);
		}
		return cancelButton;
	}
	
	protected void accept() {
		close(2);
	}
}
