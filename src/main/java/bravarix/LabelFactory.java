package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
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

	/**
	 * A text label that wraps at the given width.
	 */
	@NotNull
	public static Label createWrappingLabel(@NotNull String text, @NotNull Color foreground, int width, @NotNull Composite parent) {
		final Label label = new Label(parent, SWT.WRAP);
		label.setText(Localizer.translateRequired(text, ElementKind.label, parent));
		label.setForeground(foreground);
		LayoutUtil.storePreferredSize(label, label.computeSize(width, SWT.DEFAULT));
		return label;
	}
}
