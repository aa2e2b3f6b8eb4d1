/*
 * Receives a population result and stores the change list in the model under the key it was
 * created for. It passes the target path of the selected commit file, or null when none is
 * selected. Start and progress events are ignored.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class FilesListener implements PopulationListener {

	final FileStateKey key;
	final FilesUpdater owner;

	FilesListener( FilesUpdater owner, FileStateKey key ) {
		this.owner = owner;
		this.key = key;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onProgress( int offset ) {
	}

	@Override
	public void onResult( @NotNull List<BlameData> changeList, @NotNull List<BlameData> updatedChanges ) {
		BlameData selection = this.owner.view.getCommitFile();
		KeyedValue entry = selection != null ? selection.getKey() : null;
		RepoPath path = entry != null ? entry.getTarget() : null;
		// updatedChanges is not stored; only changeList reaches the model.
		this.owner.view.setCommitFiles(key, path, changeList);
	}
}
