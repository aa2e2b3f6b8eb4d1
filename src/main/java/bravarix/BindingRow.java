package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One command of the Keyboard Shortcuts page with the stroke it gets when the page is saved.
 */
final class BindingRow {
	final ActionId actionId;
	final ShortcutBinding binding;
	@Nullable
	private Descriptor stroke;

	BindingRow(@NotNull ActionId actionId, @NotNull ShortcutBinding binding, @Nullable Descriptor stroke) {
		this.actionId = actionId;
		this.binding = binding;
		this.stroke = stroke;
	}

	@NotNull
	ActionId getActionId() {
		return actionId;
	}

	@Nullable
	Descriptor getStroke() {
		return stroke;
	}

	void setStroke(@Nullable Descriptor stroke) {
		this.stroke = stroke;
	}
}
