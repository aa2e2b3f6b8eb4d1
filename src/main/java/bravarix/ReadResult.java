/*
 * Outcome of a body read: a log summary, a flag choosing warn-level logging, and an optional
 * action run afterwards.
 */
package bravarix;

import com.miratra.io.Action;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReadResult {
	final String summary;
	final boolean debugLevel;
	final Action closeable;

	public ReadResult(@NotNull String summary, boolean debugLevel, @Nullable Action closeable) {
		this.summary = summary;
		this.debugLevel = debugLevel;
		this.closeable = closeable;
	}
}
