/*
 * Fills NodeIndex nodes on demand from a commit-graph file and exposes them, mapped through a
 * NodeTask, as an ObjectSource. ensureLoaded returns parsed nodes untouched and reads any other
 * node's record into one shared CommitGraphEntry. linkParents then wires that node's parents,
 * which are created unparsed and loaded later when read reaches them. Because the entry is shared,
 * every readCommit must be followed by its linkParents with no other read in between.
 */
package bravarix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LazyNodeLoader implements ObjectSource {
	/**
	 * A scratch record reused for every read; linkParents consumes whatever the preceding
	 * readCommit stored in it.
	 */
	private final CommitGraphEntry visitState;
	@NotNull
	private final NodeIndex nodeCache;
	private final CommitGraph graphFile;
	@NotNull
	private final NodeTask filter;

	public LazyNodeLoader(@NotNull NodeIndex nodeCache, @NotNull CommitGraph graph, @NotNull NodeTask filter) {
		visitState = new CommitGraphEntry();
		this.nodeCache = nodeCache;
		this.graphFile = graph;
		this.filter = filter;
	}

	@Override
	public int getSize(@NotNull CommitNode2 node) {
		// Counts parents straight from the node, without loading it.
		return node.getParentCount();
	}

	@Override
	public void read(@NotNull CommitNode2 node, @NotNull RangeConsumer consumer) throws CommandException {
		NodeTask source = filter;
		// Each parent goes through ensureLoaded before the consumer sees it, and is then mapped
		// through the filter just like the node.
		source.mapNode(node).forEachParent((parent, from, to) -> {
			if (!parent.isFullyParsed() || !parent.hasMissingIndex()) {
				ensureLoaded(parent);
			}

			return consumer.consume(source.mapNode(parent), from, to);
		});
	}

	@NotNull
	public CommitNode2 getNode(@NotNull CommitRef2 id) throws CommandException {
		return ensureLoaded(nodeCache.getOrCreateNode(id));
	}

	@Nullable
	public CommitNode2 loadNode(@NotNull CommitRef2 id) throws CommandException {
		CommitNode2 node = nodeCache.getNode(id);
		if (node != null) {
			ensureLoaded(node);
			return node;
		} else {
			// No reset here!
			try {
				if (!graphFile.readCommit(id, visitState)) {
					return null;
				}
			} catch (IOException exception) {
				throw new CommandException(exception);
			}

			CommitNode2 filtered = nodeCache.getOrCreateNode(id);
			linkParents(filtered);
			return filtered;
		}
	}

	public CommitNode2 toFilteredNode(@NotNull CommitNode2 node) {
		return filter.mapNode(node);
	}

	/**
	 * A node the graph lacks is reset through CommitNode2.reset and returned in that state instead
	 * of raising an error.
	 */
	private CommitNode2 ensureLoaded(CommitNode2 existing) throws CommandException {
		if (existing.isFullyParsed()) {
			return existing;
		}

		CommitRef2 id = (CommitRef2)existing.getId();

		try {
			if (!graphFile.readCommit(id, visitState)) {
				return CommitNode2.reset(existing);
			}
		} catch (IOException exception) {
			throw new CommandException(exception);
		}

		linkParents(existing);
		return existing;
	}

	/**
	 * Must directly follow a successful readCommit into visitState. It sets the node's data from
	 * that record, takes an index from the back of the index, then wires the parents.
	 */
	private void linkParents(CommitNode2 node) {
		CommitNode2 filtered = node;
		Assertions.check(!filtered.isFullyParsed());

		List<CommitRef2> graphExtraParents = visitState.getExtraParents();

		CommitNode2[] extraParents;
		if (graphExtraParents.size() > 0) {
			extraParents = new CommitNode2[graphExtraParents.size()];
			for (int i = 0; i < extraParents.length; i++) {
				CommitRef2 extraParentId = graphExtraParents.get(i);
				extraParents[i] = nodeCache.getOrCreateNode(extraParentId);
			}
		} else {
			extraParents = null;
		}

		// Graph commits are never flagged missing, and their generation comes straight from the
		// file.
		filtered.setCommitData(visitState.getGeneration(), visitState.getCommitTime(), false);
		filtered.setIndex(nodeCache.retreatBack());

		CommitRef2 p1 = visitState.getParent1();
		CommitRef2 p2 = visitState.getParent2();

		// Fast path for records with no parents, one parent, or two distinct parents, all without
		// extras. Anything else, such as equal p1 and p2, p2 without p1, or any extra parents,
		// takes the deduplicating path.
		if (
			((p1 == null) && (p2 == null) && (extraParents == null)) ||
			((p1 != null) && (p2 == null) && (extraParents == null)) ||
			((p1 != null) && (p2 != null) && !Objects.equals(p1, p2) && (extraParents == null))
		) {
			CommitNode2 c1 = nodeCache.getOrCreateNodeIfNonNull(p1);
			CommitNode2 c2 = nodeCache.getOrCreateNodeIfNonNull(p2);
			filtered.setParents(c1, c2, extraParents);
		} else {
			// Deduplicates parents by node and keeps their order, then refills the two slots and
			// the extras. Example: p1 = p2 = X with extras [Y, X] gives [X, Y], so c1 = X, c2 = Y,
			// and there are no extras.
			List extraParentNodes = new ArrayList();

			if (p1 != null) {
				extraParentNodes.add(nodeCache.getOrCreateNode(p1));
			}

			if (p2 != null) {
				CommitNode2 node2 = nodeCache.getOrCreateNode(p2);
				if (!extraParentNodes.contains(node2)) {
					extraParentNodes.add(node2);
				}
			}

			if (extraParents != null) {
				for (CommitNode2 extra : extraParents) {
					CommitRef2 extraId = (CommitRef2)extra.getId();
					CommitNode2 node2 = nodeCache.getOrCreateNode(extraId);
					if (!extraParentNodes.contains(node2)) {
						extraParentNodes.add(node2);
					}
				}
			}

			CommitNode2 c1 = (extraParentNodes.size() >= 1) ? (CommitNode2)extraParentNodes.get(0) : null;
			CommitNode2 c2 = (extraParentNodes.size() >= 2) ? (CommitNode2)extraParentNodes.get(1) : null;
			CommitNode2[] mergedExtraParents = (extraParentNodes.size() >= 3) ? (CommitNode2[])extraParentNodes.subList(2, extraParentNodes.size()).toArray(new CommitNode2[0]) : null;
			filtered.setParents(c1, c2, mergedExtraParents);
		}
	}
}
