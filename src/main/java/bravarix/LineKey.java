package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A line of a file version, keyed within the LineIndex that owns it.
 */
public interface LineKey {
	int getLine();

	@NotNull
	LineIndex getLineIndex();
}
