/*
 * Holds one changed path with its object id and change kind in final fields; the id and kind may
 * be null, and RenameDetector2 skips changes whose kind is null.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeChange {
	private final String path;
	private final GitOid oid;
	private final ChangeKind changeType;

	public TreeChange(@NotNull String path, @Nullable GitOid oid, @Nullable ChangeKind changeType) {
		this.path = path;
		this.oid = oid;
		this.changeType = changeType;
	}

	@NotNull
	String getPath() {
		return this.path;
	}

	@Nullable
	GitOid getOid() {
		return this.oid;
	}

	@Nullable
	ChangeKind getChangeType() {
		return this.changeType;
	}
}
