/*
 * Adds the revisions of the blame view's visible lines to the current filter selection and keeps
 * whatever was already selected.
 */
package bravarix;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ApplyListSelectionAction extends Action {
    private final BlameView source;
    @NotNull
    private final FilterSelection selection;

    public ApplyListSelectionAction(@NotNull BlameView source, @NotNull FilterSelection selection) {
        this.source = source;
        this.selection = selection;
    }

    @Override
    protected void doPerform() {
        List entries = this.source.getVisibleLines();
        // With no visible lines there is nothing to add, so the selection stays as it is.
        if (entries == null) {
            return;
        }
        RevisionSet values = this.selection.getCurrent();
        Set lines = BlameView.collectRevisions(entries);
        // With no current selection, the result is just the visible revisions. For example,
        // current {a,b} plus visible {b,c} gives {a,b,c}.
        if (values != null) {
            lines = CollectionUtil.union(new Collection[]{values.getItems(), lines});
        }
        this.selection.setSelection(RevisionSet.of(lines));
    }
}
