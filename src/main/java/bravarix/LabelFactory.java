package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the labels of the program's fields and texts.
 */
public final class LabelFactory {
	private LabelFactory() {
	}

	/**
	 * The caption label of an editor, translated as a label of its window; hidden when the editor
	 * shows no label.
	 */
	@NotNull
	public static Label createLabel(@NotNull String text, @NotNull Editor editor, @NotNull Composite parent, boolean visible) {
		final Label label = ControlFactory.createLabel(Localizer.translateRequired(text, ElementKind.label, parent), parent);
		label.setVisible(visible);
		return label;
	}
}
