/*
 * Looks up the ref grouping for a name; NONE answers null for every name.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefResolver {

    @Nullable
    FileResult getOnRefs(@NotNull KeyedValue name);

    static RefResolver NONE = (name) -> null;
}
