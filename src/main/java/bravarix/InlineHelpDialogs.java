/*
 * Creates inline help dialogs through InlineHelpDialog.create and seeds preferences so that each
 * listed view's inline help starts visible.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class InlineHelpDialogs {
	@NotNull
	public static InlineHelpDialog createDialog(@NotNull Composite parent, @NotNull String title, String message,
			@NotNull Preferences preferences, @NotNull PropertyValue showInlineHelp) {
		InlineHelpDialog dialog = InlineHelpDialog.create(parent, title, message, preferences, showInlineHelp);
		return dialog;
	}

	/**
	 * Writes true under eight fixed per-view keys of the form q.inlinehelp.<view>.visible, then
	 * sets the default of showInlineHelp to null.
	 */
	public static void setInlineHelpDefaults(@NotNull Preferences preferences, @NotNull PropertyValue showInlineHelp) {
		preferences.putBoolean("q.inlinehelp.blameView.visible", true);
		preferences.putBoolean("q.inlinehelp.commitFilesView.visible", true);
		preferences.putBoolean("q.inlinehelp.compareView.visible", true);
		preferences.putBoolean("q.inlinehelp.lineHistoryView.visible", true);
		preferences.putBoolean("q.inlinehelp.originCandidatesView.visible", true);
		preferences.putBoolean("q.inlinehelp.originFilessView.visible", true);
		preferences.putBoolean("q.inlinehelp.originView.visible", true);
		preferences.putBoolean("q.inlinehelp.navigationTab.visible", true);
		showInlineHelp.setDefault((Object) null);
	}
}
