/*
 * Delivers loaded compare content into the model of its owning updater, and reports itself
 * disposed together with that updater.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class CompareListener implements OriginContentListener {

	final CompareContentUpdater owner;

	CompareListener( CompareContentUpdater owner ) {
		this.owner = owner;
	}

	@Override
	public void onContentLoaded( @NotNull BlameData data, @NotNull OriginData line ) {
		if (owner.isActive()) {
			this.owner.fileView.setCompareFile(line, data);
		}
	}

	@Override
	public boolean isDisposed() {
		return owner.disposable.isDisposed();
	}
}
