package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A file at a commit together with its content.
 */
public final class KeyBindingPair {
	@NotNull final KeyedValue key;
	@NotNull final Object content;

	public KeyBindingPair( @NotNull KeyedValue key, @NotNull Object content ) {
		this.key = key;
		this.content = content;
	}
}
