/*
 * An immutable holder for one non-null title string.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class TitleText {
	private final String text;

	public TitleText(@NotNull String text) {
		this.text = text;
	}

	@NotNull
	public String getText() {
		return text;
	}
}
