/*
 * Wraps an SWT radio button, created inside a RadioGroup, as an Editor. User clicks reach editor
 * listeners through notifyChanged. getSelection and isSelected return the same state. The static
 * setEnabled enables or disables several specs at once through Editor's setEnabled2.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A radio button field of a radio group.
 */
public class ControlSpec extends Editor {
	private final Button button;

	public ControlSpec(@NotNull String text, @NotNull RadioGroup group, @NotNull Composite parent) {
		button = ControlFactory.createRadioButton(text, group, parent);
		// SWT sends Selection to radio buttons both when they become selected and when they become
		// deselected, so listeners may hear from both buttons of a switch.
		button.addListener(SWT.Selection, event -> notifyChanged());
	}

	public static void setEnabled(boolean enabled, @NotNull ControlSpec... specs) {
		for (ControlSpec spec : specs) {
			spec.setEnabled2(enabled);
		}
	}

	@NotNull
	public Control getControl() {
		return button;
	}

	@Nullable
	@Override
	public Control getAuxControl() {
		return null;
	}

	@Override
	public void setContent(@NotNull ButtonGroup buttonGroup) {
		setButtonGroup(buttonGroup);
	}

	@Override
	protected void updateEnabled() {
		button.setEnabled(isEnabled());
	}

	public void addListener(@NotNull EditorListener listener) {
		addEditorListener(listener);
	}

	public void select() {
		// Sets only this button. SWT fires no Selection event for a programmatic change, so
		// notifyChanged is not called. Any deselection of the other buttons happens outside this
		// method.
		button.setSelection(true);
	}

	public boolean getSelection() {
		return button.getSelection();
	}

	public boolean isSelected() {
		return button.getSelection();
	}

	public void setButtonGroup(@NotNull ButtonGroup group) {
		group.add(button);
	}
}
