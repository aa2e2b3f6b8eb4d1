/*
 * A commit node that keeps two-way links: adding a child also adds this node to the child's parent
 * list, so both sides stay in step.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class CommitNode extends RefNode {
	private final List children = new ArrayList(1);
	private final List parents = new ArrayList(1);

	public abstract long getTimestamp();

	protected CommitNode(@Nullable GitOid commit) {
		super(commit);
	}

	public final List getChildren() {
		return Collections.unmodifiableList(this.children);
	}

	/**
	 * A child that is already present is rejected with an exception, so each child appears at most
	 * once.
	 */
	protected void addChild(CommitNode child) {
		if (this.children.contains(child)) {
			throw new ObjectMissingException(this.getRepository() + " " + child);
		} else {
			this.children.add(child);
			child.parents.add(this);
		}
	}
}
