/*
 * An abstract git object id that subclasses build either by copying another id or from the five
 * 32-bit words of its 160-bit value.
 */
package bravarix;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

public abstract class CommitRef2 extends ObjectId implements GitOid {
	protected CommitRef2(@NotNull AnyObjectId id) {
		super(id);
	}

	protected CommitRef2(int p1, int p2, int p3, int p4, int p5) {
		super(p1, p2, p3, p4, p5);
	}
}
