package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * A caption with a read-only, selectable value beside it.
 */
public final class LabeledValue extends LabeledField {
	private final Text value;

	private LabeledValue(@NotNull String caption, @NotNull String text, @NotNull Composite parent) {
		super(caption + ":", parent);
		value = new Text(parent, SWT.READ_ONLY);
		value.setText(text);
	}

	@NotNull
	public static LabeledValue createWithText(@NotNull String caption, @NotNull String text, @NotNull Composite parent) {
		return new LabeledValue(caption, text, parent);
	}

	@NotNull
	@Override
	public Control getControl() {
		return value;
	}
}
