package bravarix;

import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

final class AcceleratorUpdater {
	private AcceleratorUpdater() {
	}

	static void update(@NotNull MenuItem item, int accelerator) {
		item.setAccelerator(accelerator);
	}
}
