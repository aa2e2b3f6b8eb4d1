/*
 * Work that runs with a progress handle and a stop-state monitor, and may return a UI action to
 * run afterward.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProgressTask {
    @Nullable
    UiAction run(@NotNull ProgressHandle context,
                 @NotNull FlagState monitor) throws AlreadyDoneException;
}
