package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the find dialog with a replacement field; Replace swaps the selected match and finds the next one.
 */
public class FindReplaceAction extends FindAction {
	public FindReplaceAction(@NotNull DiffGroup group, @NotNull FindSettings settings, @NotNull ActionContext context) {
		super(FindReplaceStrings.getFindAndReplaceLabel(), group, settings, context);
	}

	@Override
	protected void doPerform() {
		new FindDialog(FindReplaceStrings.getFindAndReplace(), true).open(DialogListener.NONE);
	}
}
