/*
 * Returns a commit's parents with duplicate ids removed, keeping the first occurrence of each in
 * its original order. The common cases of no parents, one parent or two distinct parents return
 * the original array without copying. Only other cases go through a linear-scan dedupe that logs
 * every skipped id.
 */
package bravarix;

import java.util.List;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevCommitList;
import org.jetbrains.annotations.NotNull;

public class CommitParents {
    private static final Logger log = LoggerFactory.getLogger("git.core.topocommit");

    public static RevCommit[] parentsOf(RevCommit commit) {
        RevCommit[] parents = commit.getParents();
        if (parents == null) {
            return parents;
        }

        if (parents.length <= 1) {
            return parents;
        }

        // For example, parents [A, A] fall through here and come back as the one-element array
        // [A].
        if (parents.length == 2 && !AnyObjectId.equals(parents[0], parents[1])) {
            return parents;
        }

        // Filter out duplicate parents
        return dedupeParents(commit, parents).toArray(new RevCommit[0]);
    }

    @NotNull
    private static List<RevCommit> dedupeParents(RevCommit commit, RevCommit[] parents) {
        List<RevCommit> dstParents = new RevCommitList();
        // The label lets a match in the inner loop skip straight to the next parent.
        D:
        for (RevCommit p : parents) {
            for (RevCommit dependency : dstParents) {
                if (AnyObjectId.equals(p, dependency)) {
                    log.debug("Skipping duplicate parents " + p.name() + " for commit " + commit.name());
                    continue D;
                }
            }
            dstParents.add(p);
        }
        return dstParents;
    }
}
