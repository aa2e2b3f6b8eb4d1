/*
 * Holds per-commit state for the root-update walk in CommitGraphCache2: whether the commit was
 * expanded, its parsed parents, and the edge lists that the topological sort consumes. Equality
 * and hashing use only the commit id.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

class WalkEntry {
	final CommitRef2 commitId;
	final List<WalkEntry> parentNodes = new ArrayList<>();
	final List<WalkEntry> childNodes = new ArrayList<>();
	@Nullable CommitNode2 node;
	/**
	 * Stays null when the commit was not expanded, which covers graph, missing and already-known
	 * commits.
	 */
	@Nullable WalkEntry[] parents;
	long commitTime;
	boolean processed;
	boolean missing;

	public WalkEntry(CommitRef2 commitId) {
		this.commitId = commitId;
	}

	@Override
	public String toString() {
		return commitId.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof WalkEntry)) {
			return false;
		}

		WalkEntry other = (WalkEntry)obj;

		return Objects.equals(other.commitId, commitId);
	}

	@Override
	public int hashCode() {
		return commitId.hashCode();
	}
}
