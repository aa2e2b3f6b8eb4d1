/*
 * Wraps a tray item that may be absent; a click on it runs the action set last, but only if that
 * action is enabled.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TrayItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The program's icon in the system tray; where the desktop has no tray it does nothing.
 */
public final class TrayIcon {
	@Nullable
	private final TrayItem item;
	@Nullable
	private Action action;

	/**
	 * Both selection kinds lead to the action, so a single click and a double click both trigger
	 * it.
	 */
	TrayIcon(@Nullable TrayItem item) {
		this.item = item;
		if (item != null) {
			item.addListener(SWT.Selection, event -> runAction());
			item.addListener(SWT.DefaultSelection, event -> runAction());
		}
	}

	public void setTooltip(@NotNull String tooltip) {
		if (item != null) {
			item.setToolTipText(tooltip);
		}
	}

	public void setAction(@NotNull Action action) {
		this.action = action;
	}

	private void runAction() {
		// Reading the field once keeps the null check and the run on the same action; until
		// setAction is called, clicks do nothing.
		final Action current = action;
		if (current != null && current.isEnabled()) {
			current.run();
		}
	}
}
