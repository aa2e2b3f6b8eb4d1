/*
 * Inspects a repository with a flag state and may return a UI action or null.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

public interface DetectionJob {
	@Nullable UiAction run(Repository2 repository, FlagState state);
}
