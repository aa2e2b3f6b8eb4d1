package bravarix;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Copies the texts of a message dialog to the clipboard.
 */
final class CopyMessageAction extends Action {
	private final MessageDialog dialog;
	private final Control buttonPanel;

	CopyMessageAction(@NotNull MessageDialog dialog, @NotNull Control buttonPanel) {
		this.dialog = dialog;
		this.buttonPanel = buttonPanel;
	}

	@Override
	protected void doPerform() {
		dialog.copyToClipboard(buttonPanel);
	}
}
