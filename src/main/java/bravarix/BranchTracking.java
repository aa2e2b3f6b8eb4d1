/*
 * Holds upstream tracking between local branches and remote refs in two maps: forward from a
 * branch to its upstream, and reverse from an upstream to the set of branches that track it. This
 * makes getUpstream and hasDownstream each a single lookup.
 */
package bravarix;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchTracking {
    private final Map forwardMap;
    private final Map reverseMap;
    private final CommitRef defaultRef;

    public BranchTracking(@NotNull CommitRef defaultRef) {
        this.forwardMap = new HashMap();
        this.reverseMap = new HashMap();
        this.defaultRef = defaultRef;
    }

    @NotNull
    public CommitRef getDefaultRef() {
        return this.defaultRef;
    }

    public void addTracking(CommitRef branch, CommitRef upstream) {
        // Pairs whose branch is not a local branch, or whose upstream is not remote, are dropped
        // without notice.
        if (branch.isBranch() && upstream.isRemote(true)) {
            this.forwardMap.put(branch, upstream);
            Set xrhs = (Set)this.reverseMap.get(upstream);
            if (xrhs == null) {
                xrhs = new NodeSet();
                this.reverseMap.put(upstream, xrhs);
            }

            ((Set)xrhs).add(branch);
        }

    }

    @Nullable
    public CommitRef getUpstream(CommitRef branch) {
        return (CommitRef)this.forwardMap.get(branch);
    }

    public boolean hasDownstream(CommitRef upstream) {
        Set v = (Set)this.reverseMap.get(upstream);
        return v != null && v.size() > 0;
    }
}
