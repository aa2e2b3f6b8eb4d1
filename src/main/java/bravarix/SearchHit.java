/*
 * Immutable record of one file search hit: the matched repository path, the related named refs and
 * the commit info.
 */
package bravarix;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SearchHit
{
    private final RepoPath commit;
    private final List paths;
    private final CommitInfo info;

    public SearchHit(@NotNull RepoPath commit, @NotNull List paths, @NotNull CommitInfo info)
    {
        this.commit = commit;
        // The list is stored without copying, so later changes by the caller remain visible
        // through getPaths.
        this.paths = paths;
        this.info = info;
    }

    @NotNull
    public RepoPath getCommit()
    {
        return commit;
    }

    @NotNull
    public List getPaths()
    {
        // Returns a read-only view; attempts to modify it throw UnsupportedOperationException.
        return Collections.unmodifiableList(paths);
    }

    @NotNull
    public CommitInfo getInfo()
    {
        return info;
    }
}
