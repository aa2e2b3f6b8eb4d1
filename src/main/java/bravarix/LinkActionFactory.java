package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for creating LinkAction implementations.
 */
public interface LinkActionFactory {
	@NotNull
	LinkAction createAction(@Nullable FilePath entryPath);
}
