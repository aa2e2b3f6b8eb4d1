/*
 * Immutable record of one changed tree entry. It holds the old and new ids and blobs, the path
 * both as a RepoPath and as raw bytes, the entry kind, the change type, and an optional copy or
 * rename pair. The new id, path, raw path, kind and type are non-null; the old ids, new blob and
 * pair may be null.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangeEvent {
	@Nullable private final GitOid oldOid;
	@Nullable private final GitOid oldBlob;
	@NotNull private final GitOid newOid;
	@Nullable private final GitOid newBlob;
	@NotNull private final RepoPath path;
	@NotNull private final byte[] rawPath;
	@NotNull private final EntryKind entryKind;
	@NotNull private final ChangeType type;
	@Nullable private final CopyRenamePair copyRenamePair;

	public ChangeEvent(@Nullable GitOid oldOid, @Nullable GitOid oldBlob, @NotNull GitOid newOid, @Nullable GitOid newBlob, @NotNull RepoPath path,
			@NotNull byte[] rawPath, @NotNull EntryKind entryKind, @NotNull ChangeType type, @Nullable CopyRenamePair copyRenamePair) {
		this.oldOid = oldOid;
		this.oldBlob = oldBlob;
		this.newOid = newOid;
		this.newBlob = newBlob;
		this.path = path;
		this.rawPath = rawPath;
		this.entryKind = entryKind;
		this.type = type;
		this.copyRenamePair = copyRenamePair;
	}

	@Nullable
	public GitOid getOldOid() {
		return oldOid;
	}

	@Nullable
	public GitOid getOldBlob() {
		return oldBlob;
	}

	@NotNull
	public GitOid getNewOid() {
		return newOid;
	}

	@Nullable
	public GitOid getNewBlob() {
		return newBlob;
	}

	@NotNull
	public RepoPath getPath() {
		return path;
	}

	@NotNull
	public ChangeType getType() {
		return type;
	}

	@Nullable
	public CopyRenamePair getCopyRenamePair() {
		return copyRenamePair;
	}

	@Override
	public String toString() {
		// Gives the type and the path, plus " <- " and the source when a copy or rename pair is
		// set.
		return type + " " + path + (copyRenamePair != null ? " <- " + copyRenamePair.getSource() : "");
	}
}
