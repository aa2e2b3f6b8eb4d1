/*
 * Collects detection jobs, forwards detected configurations to callbacks, and is told when
 * configuration has been saved.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface DetectionRegistry {
	void addJob(@NotNull DetectionJob detectionJob);

	void notifyDetected(@NotNull DetectionCallback callback, @NotNull String description, @NotNull TagGroupingConfig config);

	void configSaved();
}
