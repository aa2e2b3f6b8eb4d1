package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Logs each action before it is performed.
 */
public interface ActionPerformer {
	ActionPerformer DEFAULT = (log, description) -> log.debug(description);

	void perform(@NotNull Logger log, @NotNull String description);
}
