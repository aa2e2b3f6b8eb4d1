/*
 * Immutable description of a ref: the ref itself, its object id, head, symbolic and peeled flags,
 * a signing status, an optional target, and a nullable rank and depth. The constructor requires
 * every tag ref to carry a plain or signed status. Equality depends only on the ref and the head
 * flag, and the hash only on the ref, so equal instances always share a hash. Name lookups are
 * delegated to the wrapped CommitRef.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HeadRef extends RefVisitorBase {
	private final CommitRef ref;
	private final GitOid objectId;
	private final boolean head;
	private final boolean symbolic;
	private final boolean peeled;
	@Nullable
	private final SignatureStatus signing;
	@Nullable
	private final CommitRef target;
	private final Integer rank;
	private final Integer depth;

	public HeadRef(
		@NotNull CommitRef ref,
		@NotNull GitOid objectId,
		boolean head,
		boolean symbolic,
		boolean peeled,
		@Nullable SignatureStatus signing,
		@Nullable CommitRef target,
		@Nullable Integer rank,
		@Nullable Integer depth) {
		// Tag refs must be plain or signed; non-tag refs accept any status, null included.
		Assertions.assertTrue(!ref.isTag() || signing == SignatureStatus.plain || signing == SignatureStatus.signed);

		this.ref = ref;
		this.objectId = objectId;
		this.head = head;
		this.symbolic = symbolic;
		this.peeled = peeled;
		this.signing = signing;
		this.target = target;
		this.rank = rank;
		this.depth = depth;
	}

	@Override
	public boolean isHead() {
		return this.head;
	}

	@Override
	public boolean isCurrent() {
		return this.head;
	}

	@Override
	@Nullable
	public SignatureStatus getTag() {
		return this.signing;
	}

	@Override
	public boolean isPeeled() {
		return this.peeled;
	}

	@Override
	@NotNull
	public String getSource() {
		return this.ref.getShortName();
	}

	@Override
	@NotNull
	public String getFullName() {
		return this.ref.getRefName();
	}

	@Override
	public boolean equals(Object otherObj) {
		// The exact class must match; a subclass instance is never equal to this one.
		if (otherObj != null && otherObj.getClass() == this.getClass()) {
			HeadRef other = (HeadRef)otherObj;
			return Objects.equals(this.ref, other.ref) && this.head == other.head;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Uses the ref alone. Equal objects always share a ref, so they hash alike; two refs that
		// differ only in the head flag simply collide.
		return this.ref.hashCode();
	}

	@Override
	public String toString() {
		return this.ref.toString() + "(head=" + this.head + ")";
	}

	@NotNull
	public CommitRef getRef() {
		return this.ref;
	}

	public boolean isValid() {
		return this.ref.isRemote(true);
	}

	public boolean isRemote() {
		return this.ref.isBranch();
	}

	public boolean isSymbolic() {
		return this.symbolic;
	}

	@Nullable
	public Integer getRank() {
		return this.rank;
	}

	@Nullable
	public Integer getDepth() {
		return this.depth;
	}
}
