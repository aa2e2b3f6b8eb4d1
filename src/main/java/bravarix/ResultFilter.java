/*
 * Filter contract for search results, tested either against a set of hits or against one commit's
 * info.
 */
package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface ResultFilter
{
    boolean matches(@NotNull Set hits);
    boolean matches(@NotNull CommitInfo info);
}
