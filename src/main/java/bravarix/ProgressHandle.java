package bravarix;

import org.jetbrains.annotations.Nullable;

/**
 * Receives the text and the progress of a running job.
 */
public interface ProgressHandle {
	void setText(@Nullable String text);

	void setProgress(long current, long total);
}
