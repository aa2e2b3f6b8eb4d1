/*
 * Holds one commit's blame lines and the selected hunk. Its version number changes when the view
 * is created and whenever its selection changes, so observers can detect updates by comparing a
 * single number.
 */
package bravarix;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitView {

    /**
     * Shared across all instances and pre-incremented, so versions start at 1 and each new version
     * is larger than every earlier one.
     */
    private static long versionCounter = 0;

    private final BlameCommit repository;
    private final GitOid commit;
    private final List lines;
    private BlameHunk selection;

    private long version;

    public CommitView(@NotNull BlameCommit repository, @NotNull GitOid commit, @NotNull List lines) {
        this.repository = repository;
        this.commit = commit;
        this.lines = lines;

        version = ++versionCounter;
    }

    @NotNull
    public BlameCommit getRepository() {
        return repository;
    }

    @NotNull
    public GitOid getCommit() {
        return commit;
    }

    @NotNull
    public List getLines() {
        // Returns a read-only view over the list given to the constructor.
        return Collections.unmodifiableList(lines);
    }

    @Nullable
    public BlameHunk getSelection() {
        return selection;
    }

    public void setSelection(@Nullable BlameHunk selection) {
        // Identity check: setting the same object again leaves the version unchanged.
        if (this.selection == selection) {
            return;
        }

        this.selection = selection;
        version = ++versionCounter;
    }

    public long getVersion() {
        return version;
    }
}
