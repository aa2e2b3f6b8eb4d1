package bravarix;

import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

final class AcceleratorUpdater {
	private AcceleratorUpdater() {
	}

	/**
	 * GTK goes on showing the key of an earlier label ("Close\tCtrl+F4") while the label has no key
	 * part, so a removed key leaves an empty one ("Close\t").
	 */
	static void update(@NotNull MenuItem item, int accelerator) {
		if (accelerator == 0 && item.getAccelerator() != 0)
			item.setText(item.getText() + '\t');
		item.setAccelerator(accelerator);
	}
}
