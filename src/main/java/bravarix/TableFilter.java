/*
 * Search field whose results are shown in a FilteredTree. update passes the current pattern and
 * regex flag to the subclass's updateResults, then pushes the tree's selected rows into the
 * pattern item list. The same push runs whenever the tree reports an update, and the field counts
 * as disposed exactly when the tree is.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TableFilter extends SearchField {
	private final FilteredTree tree;

	protected abstract void updateResults(@Nullable String pattern, boolean regularExpressions, boolean immediate, @NotNull FilteredTree tree);

	protected TableFilter(@NotNull TableModel model, @NotNull FilteredTree tree, @Nullable TableOptions populator) {
		super(model, populator);
		this.tree = tree;
		tree.addUpdateListener(() -> {
			this.fireChanged();
		});
	}

	@Override
	public final void update(boolean immediate) {
		this.updateResults(this.getPattern(), this.isRegularExpressions(), immediate, this.tree);
		this.fireChanged();
	}

	@Override
	public final boolean isDisposed() {
		return this.tree.isDisposed();
	}

	private void fireChanged() {
		this.setPatternItems(this.tree.getSelectedRows());
	}
}
