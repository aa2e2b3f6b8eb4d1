package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Chooses the items that an ItemPopulator adds.
 */
public interface ItemFilter {
    @Nullable
    Action getAction(@NotNull ActionId id);
}
