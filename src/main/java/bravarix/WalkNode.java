/*
 * Collects the refs that reach a commit during a history walk, each with a step number, and turns
 * them into a grouped FileResult. The second create copies a child's refs into a node for its
 * parent, and merge folds further children in. open and release count how many commits of the walk
 * hold the node. getResult orders refs by step, splits them into configured groups and ungrouped
 * extras, and passes the result through the LineIndex under a key built from the config, the
 * groups' histories and the extras.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * The refs that reach a commit while DiffWalker walks history, each with the step it was met at.
 * A node sits at as many commits of the walk as it has been opened for.
 */
final class WalkNode {
    @NotNull
    private final TagGroupingConfig config;
    @NotNull
    private final Map owners;
    @NotNull
    private final LineIndex cache;
    /**
     * Keeps insertion order; each value is a ref's step, first set by addRef and only ever lowered
     * by merge.
     */
    private final Map<CommitRef, Integer> refs = new LinkedHashMap<>();
    private int openCount;
    private boolean closed;

    private WalkNode(@NotNull TagGroupingConfig config, @NotNull Map owners, @NotNull LineIndex cache) {
        this.config = config;
        this.owners = owners;
        this.cache = cache;
    }

    @NotNull
    public static WalkNode create(@NotNull GitOid commit, @NotNull TagGroupingConfig config, @NotNull MappingOptions policy, @NotNull Map owners, @NotNull LineIndex cache) {
        return new WalkNode(config, owners, cache);
    }

    @NotNull
    public static WalkNode create(@NotNull GitOid parent, @NotNull WalkNode child, @NotNull LineIndex cache) {
        final WalkNode node = new WalkNode(child.config, child.owners, cache);
        node.refs.putAll(child.refs);
        return node;
    }

    public void addRef(@NotNull CommitRef ref, int step) {
        // A ref already present keeps its earlier step, even when this one is smaller.
        refs.putIfAbsent(ref, step);
    }

    public void merge(@NotNull WalkNode child, boolean mainEdge) {
        if (child == this) {
            return;
        }
        for (Map.Entry<CommitRef, Integer> entry : child.refs.entrySet()) {
            // When both nodes hold a ref, the smaller step wins; e.g. 3 here and 1 in the child
            // leaves 1.
            refs.merge(entry.getKey(), entry.getValue(), Math::min);
        }
    }

    public void open() {
        openCount++;
    }

    /**
     * Takes the node out of one commit of the walk.
     */
    public void release() {
        // Each release must follow an open, so the count never drops below zero.
        Assertions.check(openCount > 0);
        openCount--;
    }

    /**
     * @return whether the last release took the node out of the walk, so it no longer counts as an active node
     */
    public boolean isActive() {
        return openCount == 0;
    }

    public void close() {
        closed = true;
    }

    @NotNull
    public FileResult getResult() {
        final List<CommitRef> ordered = new ArrayList<>(refs.keySet());
        // List.sort is stable, so refs with equal steps keep their insertion order.
        ordered.sort(Comparator.comparingInt(refs::get));
        final TreeMap<Integer, List<CommitRef>> groups = new TreeMap<>();
        final List<CommitRef> extra = new ArrayList<>();
        for (CommitRef ref : ordered) {
            final IndexPair group = config.findGroup(ref);
            if (group != null) {
                // group.second is used as the group's index; the TreeMap keyed by it hands groups
                // back in index order.
                groups.computeIfAbsent((Integer)group.second, i -> new ArrayList<>()).add(ref);
            } else if (!ref.isTag() || config.matchesSingle(ref) || config.getGroups().isEmpty() && config.getSingles().isEmpty()) {
                extra.add(ref);
            }
        }
        final List<GroupEntry> entries = new ArrayList<>();
        for (Map.Entry<Integer, List<CommitRef>> group : groups.entrySet()) {
            final GroupPattern pattern = config.getGroup(group.getKey());
            // Within a group, refs sort by step, then by the version of their display name in
            // descending order, because the comparator passes b before a.
            group.getValue().sort(Comparator.<CommitRef>comparingInt(refs::get).thenComparing((a, b) -> CompareUtil.compareVersions(BlameModel.getDisplayName(b, pattern), BlameModel.getDisplayName(a, pattern))));
            final List<CommitRef> history = new ArrayList<>(group.getValue());
            // The history runs from the highest step back to the lowest.
            Collections.reverse(history);
            // Only the first ref is shown: the one with the smallest step and, among equal steps,
            // the highest version.
            entries.add(new GroupEntry(group.getKey(), List.of(group.getValue().get(0)), history));
        }
        // The key lists the config, each group's history and the extras, so nodes that produce the
        // same ones can share a single result through cache.intern.
        return cache.intern(Arrays.asList(config, entries.stream().map(GroupEntry::getHistory).toList(), extra),
                new FileResult(entries, extra, false, config, owners));
    }
}
