/*
 * Keeps the compare view of the selected commit file in step with the model. update either queues
 * a DiffTask through the inherited update, which drops repeats, or clears the compare file.
 * Results come back through CompareListener, which writes them into the model only while this
 * updater is not disposed.
 */
package bravarix;

import java.util.Objects;

public class CompareContentUpdater extends ComparisonHolder {

	private static final Logger LOG = LoggerFactory.getLogger("bravarix.updating");
	private final SettingsRepositoryPool repoProvider;
	private final ActionContext errorHandler;
	final BlameModel2 fileView;
	final ArchiveInfo disposable;

	public CompareContentUpdater( BlameModel2 fileView, SettingsRepositoryPool settingsSource, ProcessRunner runner, ArchiveInfo disposable, ActionContext handler ) {
		super(runner);
		this.fileView = fileView;
		this.repoProvider = settingsSource;
		this.disposable = disposable;
		this.errorHandler = handler;
	}

	public void update() {
		if (!isActive()) {
			return;
		}
		BlameData data = fileView.getCommitFile();
		BlameData target = fileView.getCompareFile();
		FileStateKey selectedKey = fileView.getCommitTarget();
		// There is nothing to do when the shown compare file already equals the selection,
		// including when both are null.
		if (Objects.equals(data, target)) {
			return;
		} else if (selectedKey.isComplete() && data != null && fileView.getCommitFiles() != null
				&& Objects.equals(fileView.getLogTarget(), selectedKey)) {
			KeyedValue beforePath = data.getBeforeKey();
			// A removed file has no after side, so afterPath is null for REMOVAL.
			KeyedValue afterPath = (data.getChangeKind() != FileChangeType.REMOVAL) ? data.getKey() : null;
			ComparisonResult target1 = data.getComparison();
			FilePath repo = selectedKey.getRepository();
			LOG.debug("Reading commit compare content for " + data + " (beforeCommitPath=" + beforePath + ";afterCommitPath=" + afterPath + ")");
			ComparisonContext context = new ComparisonContext(fileView.getOptionsState(), fileView.getCharset());
			DiffTask task = new DiffTask(data, beforePath, afterPath, target1, repo, fileView.getCharset(), repoProvider, context, new CompareListener(this), errorHandler);
			// The inherited update drops this task when the change, both paths and the state equal
			// the last queued request.
			this.update(data, beforePath, afterPath, selectedKey.getState(), task);
		} else {
			// Any other case, such as an incomplete key, no loaded file list or a list loaded for
			// another target, clears the compare file.
			fileView.setCompareFile(null, null);
		}
	}

	/**
	 * checkThread runs before the disposal test, so every caller is checked for thread.
	 */
	final boolean isActive() {
		BlameModel2.checkThread();
		return !disposable.isDisposed();
	}
}
