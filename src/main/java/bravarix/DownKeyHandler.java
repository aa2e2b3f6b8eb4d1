package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the Down key in a search field run the activation (such as moving the focus to the list
 * below) instead of moving or traversing.
 */
final class DownKeyHandler implements Listener {
	private final TableModel owner;
	private final Runnable activation;

	DownKeyHandler(@NotNull TableModel owner, @NotNull Runnable activation) {
		this.owner = owner;
		this.activation = activation;
	}

	@Override
	public void handleEvent(Event event) {
		if (!owner.isDownKeyPressed(event)) {
			return;
		}
		event.doit = false;
		if (event.type == SWT.KeyDown) {
			activation.run();
		}
	}
}
