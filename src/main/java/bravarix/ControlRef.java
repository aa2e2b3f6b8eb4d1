package bravarix;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A checkbox field.
 */
public class ControlRef {
	private final Button button;

	public ControlRef(@NotNull String text, @NotNull Composite parent) {
		button = ControlFactory.createCheckBox(text, parent);
	}

	@NotNull
	public Control getControl() {
		return button;
	}

	public boolean isSelected() {
		return button.getSelection();
	}

	public void setSelected(boolean selected) {
		button.setSelection(selected);
	}

	public void setEnabled(boolean enabled) {
		button.setEnabled(enabled);
	}

	public void addTo(@NotNull ButtonGroup group) {
		group.add(button);
	}
}
