/*
 * Replaces the filter selection with the revisions of the blame view's visible lines and discards
 * any previous selection. With no visible lines it leaves the selection unchanged.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class SetSelectionAction extends Action {
    private final BlameView source;
    @NotNull
    private final FilterSelection selection;

    public SetSelectionAction(@NotNull BlameView source, @NotNull FilterSelection selection) {
        this.source = source;
        this.selection = selection;
    }

    @Override
    protected void doPerform() {
        List entries = this.source.getVisibleLines();
        if (entries == null) {
            return;
        }
        this.selection.setSelection(RevisionSet.of(BlameView.collectRevisions(entries)));
    }
}
