package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * A caption with a read-only, selectable value beside it: a read-only text field whose caption
 * ends with a colon.
 */
public final class LabeledValue extends ReadOnlyTextField {
	private LabeledValue(@NotNull String caption, @NotNull Composite parent) {
		super(caption + ":", parent);
	}

	@NotNull
	public static LabeledValue createWithText(@NotNull String caption, @NotNull String text, @NotNull Composite parent) {
		LabeledValue value = new LabeledValue(caption, parent);
		value.setText(text);
		return value;
	}
}
