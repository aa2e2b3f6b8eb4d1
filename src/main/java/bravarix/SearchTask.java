/*
 * Runs one file search on a worker. It clears the dialog's pending warning and error, then
 * acquires the repository at the root and feeds each growing hit set to the dialog. It continues
 * until the task is cancelled or the hits reach the limit. The repository is released in every
 * case, and every dialog call passes the task itself along.
 */
package bravarix;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Searches the repository at the dialog's root for files matching the pattern and hands the hits,
 * a warning when the hit limit is reached, or the error to the dialog.
 */
final class SearchTask extends WorkerTask {
	private final FileSearchDialog dialog;
	private final Path root;
	private final SearchScope scope;
	private final String pattern;

	SearchTask(@NotNull FileSearchDialog dialog, @NotNull Path root, @NotNull SearchScope scope, @NotNull String pattern) {
		this.dialog = dialog;
		this.root = root;
		this.scope = scope;
		this.pattern = pattern;
	}

	@Override
	public void run() {
		// Both pending messages are reset before searching, so a rerun starts without an earlier
		// run's warning or error.
		dialog.setPendingWarning(null, this);
		dialog.setPendingError("", this);
		RepositoryHandle repository = null;
		try {
			repository = dialog.repository.acquire(root, TreeFilterPolicy.NONE);
			repository.checkValid();
			new CommitSearcher(repository, scope).search(pattern, new ResultFilter() {
				// Each call hands the current hit set to the dialog; false comes back on
				// cancellation, or once the set reaches maximumHits, after the limit warning is
				// set.
				@Override
				public boolean matches(@NotNull Set hits) {
					if (isCancelled()) {
						return false;
					}
					dialog.setPendingResults(hits, SearchTask.this);
					if (hits.size() >= FileSearchDialog.maximumHits) {
						dialog.setPendingWarning("Only the first " + FileSearchDialog.maximumHits + " files are shown.", SearchTask.this);
						return false;
					}
					return true;
				}

				// Answers false for every commit once the task is cancelled.
				@Override
				public boolean matches(@NotNull CommitInfo info) {
					return !isCancelled();
				}
			});
		} catch (CommandException ex) {
			FileSearchDialog.logger.warn("File search failed", ex);
			dialog.setPendingError(ex.getMessage(), this);
		} finally {
			// repository stays null when acquire throws, so only a handle that was actually
			// acquired is released.
			if (repository != null) {
				dialog.repository.release(repository);
			}
		}
	}
}
