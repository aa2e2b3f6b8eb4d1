/*
 * When the table's vertical bar is visible and no countdown is running, sets the countdown to
 * three and schedules a RedrawCountdown one second later.
 */
package bravarix;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ScrollHideListener implements Listener {
	int hideCountdown;
	final TableView table;

	ScrollHideListener(TableView table) {
		this.table = table;
	}

	@Override
	public void handleEvent(Event event) {
		if (table.verticalBar.isVisible()) {
			if (hideCountdown <= 0) {
				hideCountdown = 3;
				UiThread.timerExec(1000, new RedrawCountdown(this));
			}

		}
	}
}
