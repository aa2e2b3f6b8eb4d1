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
		editorPanel.load(buttonGroup.getSettings());
	}

	public void applyState(final EditorPreferences state) {
		editorPanel.load(state.getEditorSettings());
	}

	public void restoreState(final EditorPreferences state) throws ValidationException {
		editorPanel.save(state.getEditorSettings());
	}
}
