/*
 * Adapts commit nodes to NodeModel: each Object-typed method casts to CommitNode and delegates to
 * the matching typed method. Excluded commits with two or more children expose only their first
 * child. Timestamps and lanes come straight from the node.
 */
package bravarix;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class NodeAdapter implements NodeModel {
	private final Set excluded;

	public NodeAdapter(@NotNull Set excludedCommits) {
		// The set is copied, so later changes to the caller's set have no effect here.
		this.excluded = new HashSet(excludedCommits);
	}

	@NotNull
	public ColorPalette getLane(CommitNode node) {
		return node.getCache();
	}

	// excluded nodes only expose their first child
	public List getVisibleChildren(CommitNode node) {
		List children = node.getChildren();
		// An excluded node with children [a, b, c] yields [a]; an excluded node with only [a] is
		// returned as it is.
		if (this.excluded.contains(node) && children.size() >= 2) {
			children = children.subList(0, 1);
		}

		return children;
	}

	public Long getTimestamp(CommitNode node) {
		return node.getTimestamp();
	}

	@Override
	public Long timestampOf(Object node) {
		return this.getTimestamp((CommitNode) node);
	}

	@Override
	public List childrenOf(Object node) {
		return this.getVisibleChildren((CommitNode) node);
	}

	@Override
	@NotNull
	public ColorPalette nodeOf(Object node) {
		return this.getLane((CommitNode) node);
	}
}
