/*
 * Builds an action that closes the given main window when performed, carrying the given name and
 * tool tip.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class MenuItems {
	private MenuItems() {
	}

	@NotNull
	public static Action create(@NotNull final MainWindow mainWindow, @NotNull String name, @NotNull String toolTip) {
		final Action action = new Action(name) {
			@Override
			protected void doPerform() {
				mainWindow.close();
			}
		};
		action.setToolTip(toolTip);
		return action;
	}
}
