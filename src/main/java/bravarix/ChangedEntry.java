/*
 * A tree change that also keeps the raw path bytes, a status type, and the file mode and object id
 * of both the parent side and this side, plus a further mode. The fields are final and
 * package-visible and are read directly. Either object id may be null.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ChangedEntry extends TreeChange {
	@NotNull final byte[] rawPath;
	@NotNull final ChangeType statusType;
	@NotNull final FileType parentRawMode;
	@Nullable final GitOid parentObjectId;
	@NotNull final FileType thisRawMode;
	@Nullable final GitOid thisObjectId;
	@NotNull final FileType rawMode;

	ChangedEntry(@NotNull String path, @Nullable GitOid oid, @Nullable ChangeKind changeKind, @NotNull byte[] rawPath, @NotNull ChangeType statusType,
			@NotNull FileType parentRawMode, @Nullable GitOid parentObjectId, @NotNull FileType thisRawMode, @Nullable GitOid thisObjectId, @NotNull FileType rawMode) {
		super(path, oid, changeKind);
		this.rawPath = rawPath;
		this.statusType = statusType;
		this.parentRawMode = parentRawMode;
		this.parentObjectId = parentObjectId;
		this.thisRawMode = thisRawMode;
		this.thisObjectId = thisObjectId;
		this.rawMode = rawMode;
	}
}
