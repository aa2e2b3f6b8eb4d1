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
		Selection selection = this.owner.view.getSelection();
		KeyedValue entry = selection.getEntry();
		FilePath path = entry != null ? entry.getTarget() : null;
		this.owner.view.setFiles(key, path, changeList);
	}
}
