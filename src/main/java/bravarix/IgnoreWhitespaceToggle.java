/*
 * Selectable action that mirrors and flips the model's ignore-whitespace setting. It also saves
 * each user toggle to the application options.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class IgnoreWhitespaceToggle extends Action {
    private final BlameModel2 model;
    private final AppOptions options;

    public IgnoreWhitespaceToggle(@NotNull BlameModel2 model, @NotNull AppOptions options) {
        this.model = model;
        this.options = options;
        setSelectable(true);
        setChecked(model.isIgnoreWhitespace());
        // The check mark follows "model-options-changed" events, so it stays correct when the
        // setting is changed somewhere other than this action.
        model.getEventBus().subscribe(set -> setChecked(this.model.isIgnoreWhitespace()), "model-options-changed");
    }

    @Override
    protected void doPerform() {
        // The new value comes from the model, not from the check state, and it is written both to
        // the model and to the persisted options.
        boolean enable = !model.isIgnoreWhitespace();
        model.setIgnoreWhitespace(enable);
        options.setIgnoreWhitespaceOnlyChanges(enable);
    }
}
