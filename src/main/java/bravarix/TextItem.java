package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of a completion popup: the text that replaces the input when chosen, and how the entry is shown.
 */
public abstract class TextItem {
	private final String completion;

	protected TextItem(@NotNull String completion) {
		this.completion = completion;
	}

	@NotNull
	public final String getCompletion() {
		return completion;
	}

	public abstract void render(int availableWidth, @NotNull CellRenderer2 renderer);
}
