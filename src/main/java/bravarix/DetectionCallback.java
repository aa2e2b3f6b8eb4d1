/*
 * Handles a detected grouping configuration for a repository and may return a UI action or null.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DetectionCallback {
	@Nullable
	UiAction run(@NotNull Repository2 repository, @NotNull TagGroupingConfig detectedConfig, @NotNull String description);
}
