package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the bottom row of the main window, below the views; nothing is shown there yet.
 */
final class ViewFactory {

	@NotNull
	Control create(@NotNull Composite parent) {
		return ControlFactory.createPanel(parent);
	}
}
