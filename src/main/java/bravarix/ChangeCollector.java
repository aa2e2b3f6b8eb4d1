package bravarix;

import java.util.List;
import java.util.Objects;

class ChangeCollector implements ChangeListener3 {

	final List<BlameData> changes;
	final Labeled path;
	final RepositoryHandle context;
	final FlagState cancelToken;

	final ModificationsPopulator owner;

	ChangeCollector( ModificationsPopulator owner, Labeled path, RepositoryHandle context, List<BlameData> changes, FlagState cancelToken ) {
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
		Labeled oldRev = change.getOldOid();
		RepoPath oldPath = file;
		Labeled newRev = change.getNewOid();
		ChangeKind kind;
		if (type == ChangeType.ADD) {
			kind = ChangeKind.ADDITION;
			oldPath = null;
			newRev = null;
		} else if (type == ChangeType.DELETE) {
			kind = ChangeKind.REMOVAL;
			oldRev = null;
		} else if (type == ChangeType.RENAME || type == ChangeType.COPY || type == ChangeType.TYPE_CHANGE) {
			kind = ChangeKind.RENAME;
			oldPath = Assertions.notNull(change.getCopyRenamePair()).getSource();
		} else {
			kind = ChangeKind.MODIFICATION;
		}

		boolean oldModified = (oldRev != null && ModificationsPopulator.isPathModified(change.getPath(), path, context))
				|| (newRev != null && ModificationsPopulator.isPathModified(oldPath, newRev, context));
		boolean noChange = Objects.equals(change.getOldBlob(), change.getNewBlob());

		BlameData data = BlameData.create( new KeyedValue(path, file), kind,
				newRev != null ? new BlameCommit(context.getCommit(newRev), oldPath) : null,
				oldModified, noChange );
		changes.add(data);
	}

	@Override
	public void checkCancelled() throws CancelledException2 {
		if (cancelToken.isDone()) {
			throw new CancelledException2();
		}
	}
}
