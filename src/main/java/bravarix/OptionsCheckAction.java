package bravarix;

import org.jetbrains.annotations.NotNull;

class OptionsCheckAction extends Action {
    private final BlameModel model;
    private final AppOptions presenter;
    public OptionsCheckAction(@NotNull BlameModel model, @NotNull AppOptions presenter) {
        this.model = model;
        this.presenter = presenter;
        setSelectable(true);
        setChecked(model.isFollowRenames());
        model.getEvents().subscribe(set -> this.setChecked(this.model.isFollowRenames()), "model-options-changed");
    }

    @Override
    protected void doPerform() {
        boolean enabled = !model.isFollowRenames();
        model.setFollowRenames(enabled);
        presenter.setFollowRenames(enabled);
    }
}
