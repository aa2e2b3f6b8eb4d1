/*
 * Keeps a map from commit id to CommitNode2, creating nodes on first request, alongside two
 * integer counters, front and back, that start next to each other and move in opposite directions.
 * getAllNodes returns a read-only view over the live map values.
 */
package bravarix;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NodeIndex {

	private final Map<CommitRef2,CommitNode2> nodes = new HashMap<>();

	final int initialCount;
	private int front;
	private int back;

	/**
	 * With count 5, front starts at 5 and back at 6; advanceFront then returns 6 and retreatBack
	 * returns 5.
	 */
	public NodeIndex(int count) {
		this.initialCount = count;
		this.front = count;
		this.back = count + 1;
	}

	public int getFront() {
		return front;
	}

	public int getBack() {
		return back;
	}

	public int advanceFront() {
		return ++front;
	}

	public int retreatBack() {
		return --back;
	}

	@Nullable
	public CommitNode2 getNode(@NotNull CommitRef2 commitId) {
		return nodes.get(commitId);
	}

	@NotNull
	public Collection<CommitNode2> getAllNodes() {
		return Collections.unmodifiableMap(nodes).values();
	}

	@NotNull
	public CommitNode2 getOrCreateNode(@NotNull CommitRef2 commitId) {
		return nodes.computeIfAbsent(commitId, CommitNode2::create);
	}

	/**
	 * Returns existing or newly-created node for given commitId if it's non-null, null otherwise.
	 */
	@Nullable
	public CommitNode2 getOrCreateNodeIfNonNull(@Nullable CommitRef2 commitId) {
		return commitId != null ? nodes.computeIfAbsent(commitId, CommitNode2::create) : null;
	}

	public int size() {
		return nodes.size();
	}
}
