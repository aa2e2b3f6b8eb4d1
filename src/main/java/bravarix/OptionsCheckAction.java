/*
 * Checkable action for following renames. Each perform flips the model's value and writes the same
 * value to the app options. The check mark resyncs on every model-options-changed event.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class OptionsCheckAction extends Action {
    private final BlameModel2 model;
    private final AppOptions presenter;
    public OptionsCheckAction(@NotNull BlameModel2 model, @NotNull AppOptions presenter) {
        this.model = model;
        this.presenter = presenter;
        setSelectable(true);
        setChecked(model.isFollowRenames());
        model.getEventBus().subscribe(set -> this.setChecked(this.model.isFollowRenames()), "model-options-changed");
    }

    @Override
    protected void doPerform() {
        boolean enabled = !model.isFollowRenames();
        model.setFollowRenames(enabled);
        presenter.setFollowRenames(enabled);
    }
}
