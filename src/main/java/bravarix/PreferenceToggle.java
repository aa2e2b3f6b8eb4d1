/*
 * A checkable action that flips the selection's on-refs flag when performed and keeps its checked
 * state matched to that flag through a change listener.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class PreferenceToggle extends Action {
    private final FilterSelection selection;

    public PreferenceToggle(@NotNull FilterSelection selection) {
        this.selection = selection;
        setSelectable(true);
        setChecked(selection.isOnRefs());
        selection.addChangeListener(source -> setChecked(selection.isOnRefs()));
    }

    @Override
    protected void doPerform() {
        selection.setOnRefs(!selection.isOnRefs());
    }
}
