/*
 * Walks a commit graph from seed nodes and hands each node to a NodeProcessor so that every node
 * comes before its parents, with newer commit times preferred. Two queues share the discovered
 * nodes: genQueue, highest generation first, drives expansion through the ObjectSource, while
 * timeQueue, newest commit time first, decides the processing order. Before a node is processed,
 * all nodes of equal or higher generation are expanded, so every child link into it is recorded in
 * edges. A node that still has an unprocessed child triggers a batch that processes it together
 * with those children in topological order.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

class GenerationWalker {
    private static final boolean debugChecks = DebugFlags.isDebug();
    /**
     * Orders by higher generation first, with ties broken by commit id; two distinct nodes with
     * the same id would collide in the TreeSet, hence the assertion.
     */
    private static final Comparator genOrder = (Comparator<CommitNode2>) (node1, node2) -> {
        int order = -Integer.compare(node1.getGeneration(), node2.getGeneration());
        if (order != 0) {
            return order;
        } else {
            order = ((CommitRef2)node1.getId()).compareTo((CommitRef2)node2.getId());
            Assertions.assertTrue(order != 0 || node1 == node2);
            return order;
        }
    };
    /**
     * Orders by newest commit time first, with ties broken by commit id, so distinct commits never
     * compare equal.
     */
    private static final Comparator timeOrder = (Comparator<CommitNode2>) (node1, node2) -> {
        int order = -Long.compare(node1.getCommitTime(), node2.getCommitTime());
        return order != 0 ? order : ((CommitRef2)node1.getId()).compareTo((CommitRef2)node2.getId());
    };
    /**
     * Keyed by a parent node and holding the children discovered for it that are not yet
     * processed, in the ParentLinks encoding.
     */
    private final ObjectCache edges;
    /**
     * Created only when debug checks are on, so that trackNode can assert each node is queued
     * once.
     */
    private final Set trackedNodes;
    @NotNull
    private final ObjectSource visitor;
    private int batchCount;
    private int visitedCount;

    public static GenerationWalker walk(@NotNull Collection seed, @NotNull ObjectSource visitor, @NotNull CacheStatus status, @NotNull NodeProcessor processor) throws CommandException {
        GenerationWalker walker = new GenerationWalker(visitor, status);
        walker.walkAll(seed, processor);
        return walker;
    }

    private GenerationWalker(@NotNull ObjectSource visitor, @NotNull CacheStatus status) {
        this.visitor = visitor;
        this.edges = new ObjectCache();
        this.edges.contains(status);
        this.trackedNodes = debugChecks ? new HashSet() : null;
    }

    public int getBatchCount() {
        return this.batchCount;
    }

    public int getVisitedCount() {
        return this.visitedCount;
    }

    private void walkAll(Collection seed, NodeProcessor processor) throws CommandException {
        TreeSet timeQueue = new TreeSet(timeOrder);
        TreeSet genQueue = new TreeSet(genOrder);

        // Copying into a HashSet drops duplicate seeds, which trackNode would otherwise reject.
        for (CommitNode2 node : new HashSet<CommitNode2>(seed)) {
            genQueue.add(node);
            timeQueue.add(node);
            this.trackNode(node);
        }

        boolean keepGoing = true;

        while (keepGoing && timeQueue.size() > 0) {
            CommitNode2 peek = (CommitNode2)Assertions.assertNotNull((CommitNode2)timeQueue.pollFirst());

            // Expands every queued node whose generation is at least peek's. Because each parent
            // has a lower generation than its child, every child of peek has now been expanded and
            // linked to it.
            while (genQueue.size() > 0 && ((CommitNode2)genQueue.first()).getGeneration() >= peek.getGeneration()) {
                CommitNode2 node = (CommitNode2)Assertions.assertNotNull((CommitNode2)genQueue.pollFirst());
                this.visitedCount++;
                this.visitor.read(node, (parent, keepGoing1, progress) -> {
                    Assertions.checkState(!parent.hasMissingIndex(), "!parent.isMissing()");
                    Assertions.checkState(parent.getGeneration() < node.getGeneration(), "parent.getGenNumber() < node.getGenNumber()");
                    // A parent that is already queued is not queued or tracked again, but its edge
                    // to this child is still recorded.
                    if (genQueue.add(parent)) {
                        Assertions.checkState(timeQueue.add(parent), "timeQueue.add(parent)");
                        this.trackNode(parent);
                    }

                    ParentLinks.addParent(parent, node, this.edges);
                    return true;
                });
            }

            NodeProcessor2 processNode = (node) -> {
                // Processing a node removes it from its parents' child lists, so a parent whose
                // children are all done reaches a count of zero.
                this.visitor.read(node, (parent, keepGoing1, progress) -> {
                    Assertions.assertTrue(!parent.hasMissingIndex());
                    ParentLinks.removeParent(parent, node, this.edges);
                    return true;
                });
                return processor.process(node, this.visitor);
            };
            // Zero means no child is pending, so peek is processed alone. Otherwise a child of
            // peek is still unprocessed, so it sorts after peek in time order and has an older or
            // equal commit time.
            if (ParentLinks.countParents(peek, this.edges) == 0) {
                keepGoing = processNode.process(peek);
            } else {
                Set generation = this.collectAncestors(peek);
                List sorted = this.sortTopologically(generation);

                // A false result from the processor stops both this batch and the outer loop;
                // processed batch members leave timeQueue so they are not polled again.
                for(int i = 0; i < sorted.size() && keepGoing; ++i) {
                    CommitNode2 node = (CommitNode2)sorted.get(i);
                    keepGoing = processNode.process(node);
                    timeQueue.remove(node);
                }

                ++this.batchCount;
            }
        }

    }

    /**
     * Breadth-first closure over edges starting at root. Since edges point to children, the result
     * is root plus every unprocessed node reachable from it through recorded child links.
     */
    private Set collectAncestors(@NotNull CommitNode2 root) {
        Set collected = new HashSet();
        collected.add(root);
        List queue = new LinkedList();
        queue.add(root);

        while(queue.size() > 0) {
            CommitNode2 node = (CommitNode2)queue.remove(0);
            ParentLinks.forEachParent(node, this.edges, (parent) -> {
                if (collected.add(parent)) {
                    queue.add(parent);
                }

            });
        }

        return collected;
    }

    private List sortTopologically(@NotNull Set nodes) throws CommandException {
        Map pending = new HashMap();
        List ready = new ArrayList();

        for (CommitNode2 node : (Set<CommitNode2>) nodes) {
            // The pending count is the number of unprocessed children; nodes that have none are
            // ready at once.
            int remaining = ParentLinks.countParents(node, this.edges);
            pending.put(node, remaining);
            if (remaining == 0) {
                ready.add(node);
            }
        }

        // Each step takes the ready node with the latest commit time, and ties go to the one found
        // first in ready, which the initial sort orders by id.
        ready.sort(timeOrder);
        List sorted = new ArrayList();

        while (!ready.isEmpty()) {
            CommitNode2 best = null;

            for (CommitNode2 candidate : (List<CommitNode2>) ready) {
                if (best == null || candidate.getCommitTime() > best.getCommitTime()) {
                    best = candidate;
                }
            }

            sorted.add(best);
            ready.remove(best);
            this.visitor.read(best, (parent, keepGoing, progress) -> {
                Assertions.assertTrue(!parent.hasMissingIndex());
                // Parents outside the batch have no pending entry, so compute leaves them absent
                // and they are ignored. For example, a parent with two children in the batch
                // becomes ready after its second child is emitted.
                Integer count = (Integer)pending.compute(parent, (BiFunction<CommitNode2, Integer, Integer>) (key, value) -> {
                    return value != null ? value - 1 : null;
                });
                if (count != null && count == 0) {
                    ready.add(parent);
                }
                return true;
            });
        }

        // Every batch member must be emitted; a node left over would mean that its count never
        // reached zero.
        Assertions.assertTrue(sorted.size() == nodes.size());
        return sorted;
    }

    private void trackNode(@NotNull CommitNode2 node) {
        if (this.trackedNodes != null) {
            Assertions.assertTrue(this.trackedNodes.add(node));
        }
    }
}
