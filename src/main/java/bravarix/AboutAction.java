/*
 * Opens the About dialog that Actions builds for the stored context, passing DialogListener.NONE
 * as its listener; the action keeps no other state.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Help|About: shows the About dialog.
 */
final class AboutAction extends Action {
	private final Actions actions;
	private final ActionContext context;

	AboutAction(@NotNull Actions actions, @NotNull ActionContext context) {
		this.actions = actions;
		this.context = context;
	}

	@Override
	protected void doPerform() {
		actions.createAboutDialog(context).open(DialogListener.NONE);
	}
}
