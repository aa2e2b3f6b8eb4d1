/*
 * Wraps an SWT checkbox as an Editor. Each Selection event, from the user toggling the box, is
 * forwarded to the editor listeners through notifyChanged. setSelected changes the box
 * programmatically, and SWT sends no Selection event for that, so listeners are not told.
 * setContent, addTo and setButtonGroup all end up adding the same button to the given group.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A checkbox field.
 */
public class ControlRef extends Editor {
	private final Button button;

	public ControlRef(@NotNull String text, @NotNull Composite parent) {
		button = ControlFactory.createCheckBox(text, parent);
		button.addListener(SWT.Selection, event -> notifyChanged());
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
		addTo(buttonGroup);
	}

	@Override
	protected void updateEnabled() {
		// Called by Editor; it mirrors the editor's enabled state onto the button.
		button.setEnabled(isEnabled());
	}

	public void addListener(@NotNull EditorListener listener) {
		addEditorListener(listener);
	}

	public boolean isSelected() {
		return button.getSelection();
	}

	public void setSelected(boolean selected) {
		button.setSelection(selected);
	}

	public void setEnabled(boolean enabled) {
		// Goes through Editor's setEnabled2 rather than the button directly, so the Editor's
		// enabled state stays the source of truth.
		setEnabled2(enabled);
	}

	public void addTo(@NotNull ButtonGroup group) {
		group.add(button);
	}

	public void setButtonGroup(@NotNull ButtonGroup group) {
		addTo(group);
	}
}
