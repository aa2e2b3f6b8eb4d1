/*
 * An action that closes its dialog with a fixed result code when performed; with code 2 the dialog
 * applies its changes first and may stay open.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Closes its dialog with the given result code.
 */
public class DialogAction extends Action {
	private final Dialog dialog;
	private final int resultCode;

	public DialogAction(@NotNull Dialog dialog, @NotNull String text, int resultCode) {
		super(text);
		this.dialog = dialog;
		this.resultCode = resultCode;
	}

	@Override
	protected void doPerform() {
		dialog.close(resultCode);
	}
}
