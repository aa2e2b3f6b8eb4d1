/*
 * Walks commit history one commit at a time, carrying a WalkNode per commit in a NodeTable from
 * each commit to its parents until every commit in the pending set has been reached. Commits with
 * refs get a node. Reaching a pending commit stores its node's result in finished. Along parent
 * edges a node is either handed on or merged into an existing one. After the walk, build wraps
 * finished into a RefGroupIndex, and the counters track how many nodes are active.
 */
package bravarix;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class DiffWalker {

    /**
     * One LineIndex shared by every node this walker creates.
     */
    private final LineIndex nodeCache;
    @NotNull
    private final Set pending;
    @NotNull
    private final ReachabilityIndex parents;
    @NotNull
    private final Map index;
    @NotNull
    private final TagGroupingConfig options;
    @NotNull
    private final MappingOptions policy;

    @NotNull
    private final Map finished;
    @NotNull
    private final NodeTable table;
    private int activeCount;
    private int maxActive;
    /**
     * Incremented once per processed commit and recorded with each ref, giving the order in which
     * refs were met.
     */
    private int step;

    DiffWalker(@NotNull Set pending, @NotNull ReachabilityIndex parents, @NotNull Map index, @NotNull TagGroupingConfig options, @NotNull MappingOptions policy) {
        this.pending = pending;
        this.parents = parents;
        this.options = options;
        this.policy = policy;
        finished = new HashMap();
        table = new NodeTable(16);
        this.index = index;
        nodeCache = new LineIndex();
    }

    /**
     * Behandle neste commit; returnerer true dersom det er mere aa gjore, false dersom alt er ferdig.
     */
    public boolean process(@NotNull GitOid commit, @NotNull HistoryWalker walker) throws CommandException {
        step++;

        Set r = parents.getRefs(commit);
        // A node is created only for commits that carry refs. Other commits get a node only by
        // inheriting one from a child below.
        if (r.size() > 0) {
            WalkNode n = getOrCreate(commit);
            for (CommitRef ref : (Set<CommitRef>) r) {
                n.addRef(ref, step);
            }
        }

        // Removing the commit here means a later visit no longer finds it pending.
        boolean found = pending.remove(commit);
        if (found) {
            finish(commit);
        }

        // Parents are visited only when the commit was not pending or the policy follows all
        // edges.
        if (!found || policy.isFollowAll()) {
            walker.iterate((parent, level, rank) -> {
                WalkNode childNode = (WalkNode) table.get(commit);
                if (childNode == null) {
                    // If this commit has no node, there is nothing to pass on.
                    return false;
                }

                WalkNode parentNode = (WalkNode) table.get(parent);

                boolean followMore = policy.isFollowAll();
                if (level > 0) { // Side-kant
                    Assertions.check(followMore);
                    if (parentNode == null) {
                        // A level above zero marks a side edge, which is allowed only when
                        // following all edges. The parent gets its own node derived from the child
                        // and counts as active.
                        parentNode = WalkNode.create(parent, childNode, nodeCache);
                        table.put(parent, parentNode);

                        parentNode.open();
                        activeCount++;
                    }
                    else {
                        parentNode.merge(childNode, false);
                    }
                }
                else { // Hoved-kant
                    Assertions.check(level == 0);
                    if (parentNode == null) {
                        // On the main edge, the same node object is registered under the parent,
                        // moving it without a copy, and it is opened again for that key.
                        table.put(parent, childNode);
                        childNode.open();
                    }
                    else {
                        parentNode.merge(childNode, true);
                    }
                }

                return followMore;
            });
        }

        WalkNode node = (WalkNode) table.get(commit);
        if (node != null) {
            // Clears the commit's own slot and releases its node; the node may live on under a
            // parent key.
            table.put(commit, null);
            node.release();
            if (node.isActive()) {
                Assertions.check(activeCount > 0);
                activeCount--;
            }

            // Records the peak number of active nodes seen after each release.
            maxActive = Math.max(activeCount, maxActive);
        }

        return pending.size() > 0;
    }

    @NotNull
    public RefGroupIndex build() {
        // The walk must end with either no active nodes or no pending commits.
        Assertions.check(activeCount == 0 || pending.isEmpty());
        return new RefGroupIndex(finished, options);
    }

    private void finish(@NotNull GitOid id) {
        WalkNode n = (WalkNode) table.get(id);
        // A pending commit with no node had no refs reach it, so it records no result.
        if (n == null) {
            return;
        }

        FileResult set = n.getResult();
        finished.put(id, set);

        n.close();
    }

    private WalkNode getOrCreate(@NotNull GitOid commit) {
        WalkNode n = (WalkNode) table.get(commit);
        if (n == null) {
            n = WalkNode.create(commit, options, policy, index, nodeCache);
            ++activeCount;
            table.put(commit, n);
            n.open();
        }
        return n;
    }
}
