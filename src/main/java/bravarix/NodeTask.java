/*
 * Supplies the parents of commit nodes to graph walks and can cut the graph at a set of commits,
 * so that those nodes appear without parents. With an empty set it passes parents straight
 * through. Otherwise read stores the consumer in delegate and routes every parent through
 * nodeVisitor, which maps it with mapNode before forwarding. Parentless copies are cached in
 * validatedNodes so that each original node maps to a single copy, and equality depends only on
 * the commit set.
 */
package bravarix;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeTask implements ObjectSource {
    /**
     * Null when the given set is empty, which switches every method onto the pass-through path.
     */
    private final Set refs;
    private final Map validatedNodes;
    private final NodeConsumer nodeVisitor;
    /**
     * Set by read just before forEachParent runs nodeVisitor, so nodeVisitor relies on being
     * invoked from within read.
     */
    private RangeConsumer delegate;

    @NotNull
    public static NodeTask forRepository(@NotNull Repository2 repository) {
        // The set returned by Repository2.getShallowCommits becomes the cut set; when it is empty
        // the task passes parents through unchanged.
        return new NodeTask(Repository2.getShallowCommits(repository));
    }

    public static NodeTask forRefs(@NotNull Set refs) {
        return new NodeTask(refs);
    }

    private NodeTask(@NotNull Set refs) {
        this.validatedNodes = new HashMap();
        this.refs = refs.size() > 0 ? refs : null;
        this.nodeVisitor = (node, keepGoing, progress) -> {
            // A parent with a missing index aborts the read with MissingNodeException before any
            // mapping takes place.
            if (node.hasMissingIndex()) {
                throw new MissingNodeException(node);
            }

            node = mapNode(node);
            return delegate.consume(node, keepGoing, progress);
        };
    }

    @Override
    public int getSize(@NotNull CommitNode2 node) {
        if (this.refs == null) {
            return node.getParentCount();
        } else {
            // Before the count is returned, this also asserts that a node in the cut set already
            // has no parents.
            checkNode(node);
            return node.getParentCount();
        }
    }

    @Override
    public void read(@NotNull CommitNode2 node, @NotNull RangeConsumer consumer) throws CommandException {
        if (this.refs == null) {
            // Without a cut set, parents must already be fully parsed and indexed, and they reach
            // the consumer unmapped.
            node.forEachParent((parent, keepGoing, progress) -> {
                Assertions.assertTrue(parent.isFullyParsed());
                if (parent.hasMissingIndex()) {
                    throw new MissingNodeException(parent);
                }
                return consumer.consume(parent, keepGoing, progress);
            });
        } else {
            this.delegate = consumer;
            checkNode(node);
            node.forEachParent(this.nodeVisitor);
        }
    }

    @Override
    public int hashCode() {
        // Tasks built from equal sets hash and compare equal; two tasks built from empty sets both
        // hold null and are equal too.
        return this.refs != null ? this.refs.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj.getClass() == this.getClass()) {
            NodeTask task = (NodeTask)obj;
            return Objects.equals(this.refs, task.refs);
        } else {
            return false;
        }
    }

    @Nullable
    CommitNode2 mapNullable(@Nullable CommitNode2 node) {
        return node != null ? mapNode(node) : null;
    }

    // Nodes whose commit is listed in refs are replaced by a copy without parents.
    @NotNull
    CommitNode2 mapNode(@NotNull CommitNode2 node) {
        // A node that already has no parents is returned as it is, so only cut nodes that have
        // parents get a copy.
        if (this.refs != null && this.refs.contains(node.getCommit()) && node.getParentCount() != 0) {
            CommitNode2 shallow = CommitNode2.create(node.getCommit());
            shallow.setCommitData(node.getGeneration(), node.getCommitTime(), false);
            shallow.setIndex(node.getIndex());
            shallow.setParents(null, null, null);
            // The first copy made for an original node is kept; later calls check the new copy
            // against it and return the stored one, so callers see one instance per node.
            CommitNode2 stored = (CommitNode2)this.validatedNodes.get(node);
            if (stored != null) {
                Assertions.assertTrue(CommitNode2.sameStateAs(stored, shallow));
                return stored;
            } else {
                this.validatedNodes.put(node, shallow);
                return shallow;
            }
        } else {
            return node;
        }
    }

    private void checkNode(@NotNull CommitNode2 node) {
        if (this.refs != null) {
            // A node whose id is in the cut set must have no parents and must not be a key of
            // validatedNodes, meaning it is never an original that mapNode replaced.
            if (this.refs.contains(node.getId())) {
                Assertions.assertTrue(node.getParentCount() == 0);
                Assertions.assertTrue(!this.validatedNodes.containsKey(node));
            }
        }
    }
}
