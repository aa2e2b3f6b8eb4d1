/*
 * Forwards user selections in the combo to the owning field's notifyChanged; default selection is
 * left to the adapter's empty handler.
 */
package bravarix;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {

	final ComboField2 owner;

	ComboSelectionListener(ComboField2 owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent event) {
		owner.notifyChanged();
	}
}
