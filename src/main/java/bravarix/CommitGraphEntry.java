/*
 * Mutable holder for one commit read from a commit-graph. CommitGraphFile fills it through the
 * package-private populate, so one instance can be reused across lookups.
 */
package bravarix;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Represents a single commit-graph entry. */
public class CommitGraphEntry {

    private CommitRef2 commitId;
    private CommitRef2 treeId;
    @Nullable private CommitRef2 parent1;
    @Nullable private CommitRef2 parent2;
    @Nullable private List extraParents;
    private int generation;
    private long commitTime;

    @Nullable
    public CommitRef2 getParent1() {
        return parent1;
    }

    @Nullable
    public CommitRef2 getParent2() {
        return parent2;
    }

    @NotNull
    public List getExtraParents() {
        // A null list means no extra parents and is returned as an empty list.
        @NotNull List e = (extraParents != null) ? extraParents : Collections.emptyList();
        return e;
    }

    public int getGeneration() {
        return generation;
    }

    public long getCommitTime() {
        return commitTime;
    }

    void populate(
            CommitRef2 commitId,
            CommitRef2 treeId,
            int generation,
            long commitTime,
            @Nullable CommitRef2 parent1,
            @Nullable CommitRef2 parent2,
            @Nullable List extraParents) {
        // Either parent2 or extraParents may be set, not both; CommitGraphFile.readCommit nulls
        // parent2 whenever it reads an extra-edge list.
        Assertions.check(parent2 == null || extraParents == null);
        this.commitId = commitId;
        this.treeId = treeId;
        this.generation = generation;
        this.commitTime = commitTime;
        this.parent1 = parent1;
        this.parent2 = parent2;
        this.extraParents = extraParents;
    }
}
