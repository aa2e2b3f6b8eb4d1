/*
 * Resets the filter selection to null, which ApplyListSelectionAction treats as nothing selected.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class ClearSelectionAction extends Action {
    @NotNull
    private final FilterSelection selection;

    public ClearSelectionAction(@NotNull FilterSelection selection) {
        this.selection = selection;
    }

    @Override
    protected void doPerform() {
        this.selection.setSelection(null);
    }
}
