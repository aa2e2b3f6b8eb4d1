/*
 * Search over an in-memory list. setPatterns stores the entries and refreshes, and updateResults
 * narrows them with the subclass's filterPatterns before handing the rows to the tree. The
 * constructor also sets up the search widget's activation listener so the tree's table takes
 * focus.
 */
package bravarix;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FilteredListSearch extends TableFilter {
	private List entries;

	protected abstract List filterPatterns(List patterns, String pattern, boolean regularExpressions);

	protected FilteredListSearch(@NotNull TableModel model, @NotNull FilteredTree tree, @Nullable TableOptions populator) {
		super(model, tree, populator);
		model.focusControl(tree.getTableControl());
	}

	@Override
	protected void updateResults(@Nullable String pattern, boolean regularExpressions, boolean immediate, @NotNull FilteredTree tree) {
		// Null entries show as an empty table. A null pattern or an empty list skips filtering, so
		// every entry is shown.
		List list = this.entries != null ? this.entries : Collections.emptyList();
		if (pattern != null && list.size() > 0) {
			list = this.filterPatterns(list, pattern, regularExpressions);
		}

		tree.updateRows(list, false, true);
	}

	public final void setPatterns(List list) {
		this.entries = list;
		this.refresh();
	}
}
