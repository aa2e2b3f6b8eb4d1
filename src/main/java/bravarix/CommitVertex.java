/*
 * Holds one commit's working state while updateRootsWithState walks and sorts new commits;
 * equality and hash use only objectId, so a vertex stands for its commit id.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

class CommitVertex {
	final CommitRef2 objectId;

	@Nullable
	CommitNode2 node;
	CommitVertex[] parents;
	/**
	 * Holds the commit time, and stays 0 until the commit is loaded.
	 */
	int height;
	boolean processed;
	boolean missing;
	/**
	 * -1 until the vertex gets an index, either from a stored node or from the sort.
	 */
	int topoIndex = -1;
	final List<CommitVertex> unprocessedParents = new ArrayList<>();
	final List<CommitVertex> children = new ArrayList<>();

	public CommitVertex(CommitRef2 oid) {
		this.objectId = oid;
	}

	@Override
	public String toString() {
		return objectId.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CommitVertex)) {
			return false;
		}
		return Objects.equals(((CommitVertex) obj).objectId, objectId);
	}

	@Override
	public int hashCode() {
		return objectId.hashCode();
	}
}
