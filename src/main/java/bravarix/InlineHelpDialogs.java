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

	public static void setInlineHelpDefaults(@NotNull Preferences preferences, @NotNull PropertyValue showInlineHelp) {
		preferences.setBoolean("q.inlinehelp.blameView.visible", true);
		preferences.setBoolean("q.inlinehelp.commitFilesView.visible", true);
		preferences.setBoolean("q.inlinehelp.compareView.visible", true);
		preferences.setBoolean("q.inlinehelp.lineHistoryView.visible", true);
		preferences.setBoolean("q.inlinehelp.originCandidatesView.visible", true);
		preferences.setBoolean("q.inlinehelp.originFilessView.visible", true);
		preferences.setBoolean("q.inlinehelp.originView.visible", true);
		preferences.setBoolean("q.inlinehelp.navigationTab.visible", true);
		showInlineHelp.setDefault((Object) null);
	}
}
