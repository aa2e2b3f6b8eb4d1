package bravarix;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A radio button field of a radio group.
 */
public class ControlSpec {
	private final Button button;

	public ControlSpec(@NotNull String text, @NotNull RadioGroup group, @NotNull Composite parent) {
		button = ControlFactory.createRadioButton(text, group, parent);
	}

	@NotNull
	public Control getControl() {
		return button;
	}

	public void select() {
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
