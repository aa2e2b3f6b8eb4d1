/*
 * Turns each change event of a tree walk into a BlameData entry and appends it to a shared list.
 * It also lets the walk stop early by throwing when the cancel flag is set.
 * ModificationsPopulator.collectChanges creates one collector per walk and returns the list it
 * fills.
 */
package bravarix;

import java.util.List;
import java.util.Objects;

class ChangeCollector implements ChangeListener3 {

	final List<BlameData> changes;
	final GitOid path;
	final RepositoryHandle context;
	final FlagState cancelToken;

	final ModificationsPopulator owner;

	ChangeCollector( ModificationsPopulator owner, GitOid path, RepositoryHandle context, List<BlameData> changes, FlagState cancelToken ) {
		this.owner = owner;
		this.path = path;
		this.context = context;
		this.changes = changes;
		this.cancelToken = cancelToken;
	}

	@Override
	public void onChange( ChangeEvent change ) throws CommandException {
		ChangeType type = change.getType();
		RepoPath file = change.getPath();
		// oldRev takes the event's new object id and newRev its old one; the branches below null
		// out whichever side does not exist for additions and deletions.
		GitOid oldRev = change.getNewOid();
		RepoPath oldPath = file;
		GitOid newRev = change.getOldOid();
		FileChangeType kind;
		if (type == ChangeType.added) {
			kind = FileChangeType.ADDITION;
			oldPath = null;
			newRev = null;
		} else if (type == ChangeType.deleted) {
			kind = FileChangeType.REMOVAL;
			oldRev = null;
		} else if (type == ChangeType.renamed || type == ChangeType.copied || type == ChangeType.renamedModified) {
			kind = FileChangeType.RENAME;
			// Renames, copies and renamed-and-modified files take their before path from the
			// rename pair, and notNull fails if such an event carries none.
			oldPath = Assertions.notNull(change.getCopyRenamePair()).getSource();
		} else {
			kind = FileChangeType.MODIFICATION;
		}

		// isPathModified is tested at each revision that is still non-null, using the event path
		// with oldRev and the before path with newRev.
		boolean oldModified = (oldRev != null && ModificationsPopulator.isPathModified(change.getPath(), oldRev, context))
				|| (newRev != null && ModificationsPopulator.isPathModified(oldPath, newRev, context));
		// Equal blobs on both sides, including both null, count as no content change.
		boolean noChange = Objects.equals(change.getOldBlob(), change.getNewBlob());

		// The commit side is built only when newRev survived, so additions get a null commit.
		BlameData data = BlameData.create( new KeyedValue(path, file), kind,
				newRev != null ? new BlameCommit(context.getCommit(newRev), oldPath) : null,
				oldModified, noChange );
		changes.add(data);
	}

	@Override
	public void checkCancelled() throws CancelledException2 {
		// A set flag aborts the walk by throwing CancelledException2, which
		// ModificationsPopulator.run catches without reporting.
		if (cancelToken.isDone()) {
			throw new CancelledException2();
		}
	}
}
