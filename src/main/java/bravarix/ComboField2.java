/*
 * Labeled field around a read-only combo. User selections reach the field's change notification
 * through ComboSelectionListener, while selectIndex and setText call notifyChanged themselves.
 * setItems replaces the items inside a beginUpdate/endUpdate bracket on the notifier.
 */
package bravarix;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A combo field representing a labeled combo
 */
public class ComboField2 extends LabeledField {
	private final Combo combo;
	/**
	 * Combined with the field's enabled state in updateEnabled; the caption does not depend on it.
	 */
	private boolean comboEnabled = true;

	/**
	 * Create a combo field
	 * 
	 * @param label
	 *            The text to use as the label
	 * @param right
	 *            The parent
	 */
	public ComboField2(String label, @NotNull Composite right) {
		super(label, right);
		combo = ControlFactory.createReadOnlyCombo(right);
		attach(this, combo);
		combo.addSelectionListener(new ComboSelectionListener(this));
	}

	@Override
	@NotNull
	public Control getControl() {
		return combo;
	}

	@Override
	public boolean allowsFocus() {
		return true;
	}

	@Override
	protected void updateEnabled() {
		boolean enabled = isEnabled();
		// The combo is enabled only when both the field and comboEnabled allow it, while the
		// caption follows the field alone.
		getControl().setEnabled(enabled && comboEnabled);
		if (label != null)
			label.setEnabled(enabled);
	}

	/**
	 * Returns the number of items. This number corresponds to the number of
	 * items in the <code>items</code> list.
	 * 
	 * @return the number of items
	 */
	public int getItemCount() {
		return combo.getItemCount();
	}

	/**
	 * Returns the zero-relative index of the selected item.
	 * 
	 * @return index the selected item index or -1 if no selection
	 */
	public int getSelectedIndex() {
		return combo.getSelectionIndex();
	}

	/**
	 * Returns the value in the field.
	 * 
	 * @return The field's value
	 */
	@NotNull
	public String getText() {
		return combo.getText();
	}

	/**
	 * Set's the combo's list of items to the given list. The first item, if
	 * any, gets selected.
	 * 
	 * @param items
	 *            the list of items used to populate the combo
	 */
	public void setItems(List items) {
		getChangeNotifier().beginUpdate();
		try {
			// A null list is treated as empty, which clears the combo.
			if (items == null) {
				items = Collections.EMPTY_LIST;
			}
			// Every element must be a String, or toArray throws ArrayStoreException; the finally
			// block still ends the update.
			String[] itemsArray = (String[]) items.toArray(new String[0]);
			combo.setItems(itemsArray);
			// A programmatic select sends no SWT selection event, so ComboSelectionListener is not
			// triggered here.
			if (itemsArray.length > 0) {
				combo.select(0);
			}
		} finally {
			getChangeNotifier().endUpdate();
		}
	}

	/**
	 * Sets the selection for this combo.
	 * 
	 * @param index
	 *            index of the selected item
	 */
	public void selectIndex(int index) {
		// SWT ignores an out-of-range index, but notifyChanged is still called.
		combo.select(index);
		notifyChanged();
	}

	/**
	 * Sets the text of this combo.
	 * 
	 * @param text
	 *            the combo text
	 */
	public void setText(String text) {
		// On a read-only combo, SWT only applies text that matches an item; notifyChanged is
		// called either way.
		combo.setText(text);
		notifyChanged();
	}
}
