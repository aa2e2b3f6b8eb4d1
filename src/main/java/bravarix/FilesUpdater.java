/*
 * Keeps the model's commit file list in step with its log target. update runs on the UI thread,
 * queues a ModificationsPopulator for each new target and records that target in pendingState
 * until PopulateTask clears it. FilesListener hands the result back to the model.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Objects;

public class FilesUpdater {

	private static final Logger LOG = LoggerFactory.getLogger("bravarix.updating");

	final BlameModel2 view;
	private final SettingsRepositoryPool repoProvider;
	private final ArchiveInfo disposable;
	private final TaskQueue queue;
	private final DialogListener2 errorHandler;
	/**
	 * This is the target of the queued or running population, or null; it is read and written
	 * under this object's lock, and PopulateTask clears it holding the same lock.
	 */
	FileStateKey pendingState;


	public FilesUpdater( BlameModel2 view, SettingsRepositoryPool settingsSource, ProcessRunner runner, ArchiveInfo disposable, DialogListener2 handler ) {
		this.view = view;
		this.repoProvider = settingsSource;
		this.disposable = disposable;
		this.queue = new SerialTaskQueue(runner);
		this.errorHandler = handler;
	}

	public void update() {
		if (!isAlive()) {
			return;
		}
		FileStateKey current = this.view.getLogTarget();
		FileStateKey selectedKey = this.view.getCommitTarget();
		FileStateKey runningState;
		synchronized (this) {
			runningState = this.pendingState;
		}

		// nothing to do if the selection is shown and no other population is running
		if (Objects.equals(current, selectedKey) && (runningState == null || Objects.equals(current, runningState))) {
			return;
		} else if (current.isComplete() && view.getBlameResult() != null) {
			// A population already pending for this target is not queued twice.
			if (Objects.equals(runningState, current)) {
				return;
			}
			LOG.debug("Populating files for " + current);
			synchronized (this) {
				this.pendingState = current;
			}
			ComparisonContext context = new ComparisonContext(view.getOptionsState(), view.getCharset());
			ModificationsPopulator populator = new ModificationsPopulator((FilePath) Assertions.notNull(current.getRepository()), Assertions.notNull(current.getPath()), null, context,
					repoProvider, new FilesListener(this, current), disposable, errorHandler);
			PopulateTask task = new PopulateTask(this, populator);
			queue.submit(task);
		} else {
			// Otherwise the file list is cleared under an all-null key.
			view.setCommitFiles(new FileStateKey(null, null, null), null, new ArrayList<>());
		}
	}

	public void cancel() {
		queue.cancel();
	}

	private boolean isAlive() {
		// assertUiThread runs before the disposal check, so every update call is checked for
		// thread.
		UiThread.assertUiThread();
		return !disposable.isDisposed();
	}
}
