/*
 * Installs the KeyFilter on the display while its ShortcutText has focus and removes it when focus
 * is lost. The filtering flag records whether the filter is installed, so detachFilter removes it
 * only in that case.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Display;

class FocusFilter implements FocusListener {
	final ShortcutText owner;

	private final KeyFilter keyFilter;
	private final Display display;
	private boolean filtering;

	protected FocusFilter(ShortcutText owner, Display display) {
		this.owner = owner;
		this.keyFilter = new KeyFilter(this.owner);
		this.display = display;
	}
	
	public void focusGained(FocusEvent event) {
		this.display.addFilter(SWT.Traverse, keyFilter);
		filtering = true;
	}

	public void focusLost(FocusEvent event) {
		display.removeFilter(SWT.Traverse, keyFilter);
		filtering = false;
	}
	
	protected void detachFilter() {
		if (filtering)
			display.removeFilter(SWT.Traverse, keyFilter);
	}
}
