package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Receives a text in pieces: plain ones, and ones shown as a link.
 */
interface TextSink {
	void write(@NotNull String str);

	void writePair(@NotNull String text, @NotNull String link);
}
