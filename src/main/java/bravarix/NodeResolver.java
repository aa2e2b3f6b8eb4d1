/*
 * Maps a commit id to its node object; callers cast it.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface NodeResolver {
    Object resolve(@NotNull GitOid id);
}
