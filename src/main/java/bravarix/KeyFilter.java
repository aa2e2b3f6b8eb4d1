/*
 * Display-wide traverse filter for a ShortcutText, so keys that would normally navigate the dialog
 * are vetoed as traversals. Any traversal it lets through also resets a descriptor that has no key
 * code.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class KeyFilter implements Listener {
	final ShortcutText owner;

	KeyFilter(ShortcutText owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleEvent(Event event) {
		switch (event.detail) {
		case SWT.TRAVERSE_NONE:
		case SWT.TRAVERSE_ESCAPE:
		case SWT.TRAVERSE_RETURN:
		case SWT.TRAVERSE_MNEMONIC:
		case SWT.TRAVERSE_PAGE_PREVIOUS:
		case SWT.TRAVERSE_PAGE_NEXT:
			// Changing the event type and clearing doit cancels the traversal for these keys.
			event.type = SWT.None;
			event.doit = false;
			return;
			
		case SWT.TRAVERSE_TAB_PREVIOUS:
		case SWT.TRAVERSE_TAB_NEXT:
			// Plain Tab and Shift+Tab still traverse; any other modifier, such as Ctrl with Tab,
			// cancels the traversal.
			if ((event.stateMask & (SWT.MODIFIER_MASK ^ SWT.SHIFT)) != 0) {
				event.type = SWT.None;
				event.doit = false;
				return;
			}
		}

		if (owner.descriptor != null && !owner.descriptor.hasKeyCode())
			owner.setKeyStroke(null);
	}
}
