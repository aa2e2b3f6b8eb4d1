/*
 * Preferences page for the built-in text editors that hands control creation and button setup to
 * one TextEditorsPanel, and moves actions and font settings between that panel and a
 * ThemeSettings.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class BuiltInTextEditorsPage implements PageFactory {
	private final TextEditorsPanel editorPanel = new TextEditorsPanel();

	@Override
	public String getTitle() {
		return "Built-in Text Editors";
	}

	@Override
	public @NotNull Control createControl(final @NotNull Composite composite) {
		return editorPanel.createControl(composite);
	}

	@Override
	public void configure(final @NotNull ButtonGroup buttonGroup) {
		editorPanel.configure(buttonGroup);
	}

	public void applyState(final ThemeSettings state) {
		editorPanel.load(state.getActions());
		editorPanel.font.applyFont(state.getFont());
	}

	/**
	 * Copies the panel's actions and font into state, the reverse direction of applyState; it may
	 * throw ValidationException.
	 */
	public void restoreState(final ThemeSettings state) throws ValidationException {
		editorPanel.save(state.getActions());
		editorPanel.font.readFontSettings(state.getFont());
	}
}
