/*
 * Checkable action for extending a line to its block. Each perform flips the model flag and stores
 * it in the app options. model-options-changed events keep the check mark in sync.
 */
package bravarix;

class OptionsToggleAction extends Action {
    private final BlameModel2 model;
    private final AppOptions presenter;

    public OptionsToggleAction(BlameModel2 model, AppOptions presenter) {
        this.model = model;
        this.presenter = presenter;
        setSelectable(true);
        setChecked(model.isExtendLineToBlock());
        model.getEventBus().subscribe(set -> this.setChecked(this.model.isExtendLineToBlock()), "model-options-changed");
    }

    @Override
    protected void doPerform() {
        boolean enable = !model.isExtendLineToBlock();
        model.setExtendLineToBlock(enable);
        presenter.setExtendLineToBlock(enable);
    }
}
