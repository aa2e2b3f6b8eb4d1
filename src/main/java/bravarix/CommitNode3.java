/*
 * Node for one commit id that holds the path entries tracked at that commit and its lazily parsed
 * commit. The entries array starts empty and is replaced by a grown copy on each addition.
 */
package bravarix;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

public class CommitNode3 {
    final GitOid nodeId;

    PathEntry[] entries = new PathEntry[0];
    RevCommit commit;

    public CommitNode3(GitOid nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public String toString() {
        return nodeId.toString();
    }

    public GitOid getNodeId() {
        return nodeId;
    }

    @NotNull
    public RevCommit getCommit() {
        final RevCommit commit = this.commit;
        return commit;
    }
}
