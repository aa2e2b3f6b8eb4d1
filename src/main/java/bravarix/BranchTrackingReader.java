/*
 * Builds a BranchTracking from the repository's user config by reading the remote and merge keys
 * of each branch subsection. Any IOException raised while reading is rethrown as CommandException.
 */
package bravarix;

import java.io.IOException;
import java.util.Set;

public class BranchTrackingReader {
    public BranchTrackingReader() {
    }

    public static BranchTracking readBranchTracking(Repository2 repository) throws CommandException {
        try {
            RepoConfig config = repository.getUserConfig();
            Set names = config.getSubsections("branch");
            CommitRef head = CommitRef.fromName(repository.getHeadName());
            CommitRef defaultRef;
            // The default ref is the checked-out branch, or the HEAD constant when the head name
            // is not a branch.
            if (head.isBranch()) {
                defaultRef = head;
            } else {
                defaultRef = CommitRef.HEAD;
            }

            BranchTracking v = new BranchTracking(defaultRef);

            for (String branch : (Set<String>)names) {
                CommitRef branchRef = CommitRef.branch(branch);
                String upstreamName = config.getString("branch", branch, "remote");
                // A branch without a remote key is assumed to track origin.
                if (upstreamName == null) {
                    upstreamName = "origin";
                }

                String mergeName = config.getString("branch", branch, "merge");
                // A branch that lacks a merge key has no upstream name, so it is left untracked.
                if (mergeName != null) {
                    CommitRef mergeRef = CommitRef.fromName(mergeName);
                    CommitRef upstreamRef;
                    // "." as remote means the upstream is a local branch
                    if (upstreamName.equals(".")) {
                        upstreamRef = CommitRef.branch(mergeRef.getShortName());
                    } else {
                        // For other remotes, the merge ref's name without any remote prefix is
                        // combined with the remote name.
                        upstreamRef = CommitRef.remote(upstreamName, mergeRef.getNameWithoutRemote());
                    }

                    v.addTracking(branchRef, upstreamRef);
                }
            }

            return v;
        } catch (IOException e) {
            throw new CommandException(e);
        }
    }
}
