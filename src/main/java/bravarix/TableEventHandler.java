/*
 * Dispatches each SWT event of a TableView's canvas to the matching table method by event type,
 * and ignores other types.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Routes the canvas events of a TableView to its handlers.
 */
final class TableEventHandler implements Listener {
	private final TableView table;

	TableEventHandler(TableView table) {
		this.table = table;
	}

	@Override
	public void handleEvent(Event e) {
		switch (e.type) {
			case SWT.Paint:
				table.onPaint(e);
				break;
			case SWT.Traverse:
				table.onTraverse(e);
				break;
			case SWT.MouseDown:
				table.onMouseDown(e);
				break;
			case SWT.MouseUp:
				table.onMouseUp(e);
				break;
			case SWT.KeyDown:
				table.handleKeyDown(e);
				break;
			case SWT.MenuDetect:
				table.onMenuDetect(e);
				break;
			case SWT.Resize:
				// The top index is made to fit the new size before the repaint.
				table.clampTopIndex();
				table.refresh();
				break;
			case SWT.FocusIn:
			case SWT.FocusOut:
				table.drawFocus = e.type == SWT.FocusIn;
				table.refresh();
				break;
			case SWT.Dispose:
				// The buffer is disposed along with the canvas and then cleared, so nothing uses
				// the released buffer.
				if (table.buffer != null) {
					table.buffer.dispose();
					table.buffer = null;
				}
				break;
		}
	}
}
