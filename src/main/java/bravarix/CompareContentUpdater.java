package bravarix;

import java.util.Objects;

public class CompareContentUpdater extends ComparisonHolder {

	private static final Logger LOG = LoggerFactory.getLogger("bravarix.updating");
	private final SettingsRepositoryPool repoProvider;
	private final DialogListener2 errorHandler;
	final FileView fileView;
	final Disposable disposable;

	public CompareContentUpdater( FileView fileView, SettingsRepositoryPool settingsSource, ProcessRunner runner, Disposable disposable, DialogListener2 handler ) {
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
		BlameData data = fileView.getCurrentData();
		BlameData target = fileView.getLoadedData();
		FileStateKey selectedKey = fileView.getSelectedKey();
		if (Objects.equals(data, target)) {
			return;
		} else if (selectedKey.isComplete() && data != null && fileView.getCurrentContent() != null
				&& Objects.equals(fileView.getCurrentKey(), selectedKey)) {
			KeyedValue beforePath = data.getBeforeKey();
			KeyedValue afterPath = (data.getChangeKind() != FileChangeType.REMOVAL) ? data.getKey() : null;
			ComparisonResult target1 = data.getComparison();
			FilePath repo = selectedKey.getRepository();
			LOG.debug("Reading commit compare content for " + data + " (beforeCommitPath=" + beforePath + ";afterCommitPath=" + afterPath + ")");
			ComparisonContext context = new ComparisonContext(fileView.getDiffOptions(), fileView.getCharset());
			DiffTask task = new DiffTask(data, beforePath, afterPath, target1, repo, fileView.getCharset(), repoProvider, context, new CompareListener(this), errorHandler);
			this.update(data, beforePath, afterPath, selectedKey.getState(), task);
		} else {
			fileView.setContent(null, null);
		}
	}

	final boolean isActive() {
		FileView.assertUiThread();
		return !disposable.isDisposed();
	}
}
