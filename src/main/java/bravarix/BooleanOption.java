/*
 * Horizontal radio group with two buttons that together stand for a boolean; create builds it with
 * no gap and without the toggle style.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Boolean option
 */
public final class BooleanOption extends RadioGroupField {
	public static BooleanOption create(@Nullable String label, String trueLabel, String falseLabel, boolean defaultValue, @NotNull Composite composite) {
		return new BooleanOption(label, trueLabel, falseLabel, false, null, defaultValue, composite);
	}
	
	private BooleanOption(@Nullable String label, String trueText, String falseText, boolean isRadioToggle, @Nullable Gap gap, boolean defaultValue, @NotNull Composite composite) {
		super(label, isRadioToggle, RowEquality.DEFAULT, gap, composite);
		// The first button, labeled trueText, gets Boolean.TRUE and the second, labeled
		// falseText, gets Boolean.FALSE.
		addButton(trueText, Boolean.TRUE);
		addButton(falseText, Boolean.FALSE);
		select(Boolean.valueOf(defaultValue));
	}
	
	/**
	 * Applies the given flag to the <code>true</code> item.
	 * 
	 * @param enable
	 *            the flag for the <code>true</code> item
	 */
	public void setValue(boolean enable) {
		// Targets whichever button was added with Boolean.TRUE in the constructor.
		setItemEnabled(Boolean.TRUE, enable);	
	}
	
	/**
	 * Returns the value of the selected button.
	 * 
	 * @return the selected value
	 */
	public boolean getSelectedButton() {
		// Casts the selected value to Boolean and unboxes it, so the selected value must be a
		// non-null Boolean.
		return ((Boolean)getSelectedValue ()).booleanValue ();
	}
}
