package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Binds the find actions of the window's text views to the window's panel.
 */
final class PanelBinder {
	private PanelBinder() {
	}

	static void attach(@NotNull AppWindow owner, @NotNull FindSettings settings, @NotNull Disposable panel, @NotNull DiffGroup group, @NotNull ActionContext host) {
		final FindAction find = new FindAction(group, settings, host);
		panel.addAction(EditActions.SEARCH_FIND, find);
		panel.addAction(EditActions.SEARCH_NEXT, find.getFindNextAction());
		panel.addAction(EditActions.SEARCH_PREVIOUS, find.getFindPreviousAction());
	}
}
