package bravarix;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TrayIconFactory {
	private TrayIconFactory() {
	}

	/**
	 * Puts an icon into the system tray, disposed with the display; it may be made before any window; {@code menu} is
	 * shown on a right click.
	 */
	@NotNull
	public static TrayIcon create(@NotNull MainWindow mainWindow, @NotNull Set<Image> icons, @Nullable Menu menu, @Nullable Object owner) {
		UiThread.assertUiThread();
		final Tray tray = mainWindow.getDisplay().getSystemTray();
		if (tray == null) {
			return new TrayIcon(null);
		}
		final TrayItem item = new TrayItem(tray, SWT.NONE);
		Image smallest = null;
		for (Image icon : icons) {
			if (smallest == null || icon.getBounds().width < smallest.getBounds().width) {
				smallest = icon;
			}
		}
		item.setImage(smallest);
		if (menu != null) {
			item.addListener(SWT.MenuDetect, event -> menu.setVisible(true));
		}
		mainWindow.getDisplay().disposeExec(item::dispose);
		return new TrayIcon(item);
	}
}
