package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The lines of the two sides of a comparison, each with its line end.
 */
public final class SequencePair {
	@NotNull final List<String> before;
	@NotNull final List<String> after;

	public SequencePair( @NotNull List<String> before, @NotNull List<String> after ) {
		this.before = before;
		this.after = after;
	}
}
