/*
 * A checkable action that flips the model's optimize-creation-origins flag and saves the new value
 * to the options. Its check mark follows the model: it is set at construction and reset on every
 * "model-options-changed" event, including changes made elsewhere.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class CreationOriginsToggle extends Action {
    private final BlameModel2 model;
    private final AppOptions options;

    public CreationOriginsToggle(@NotNull BlameModel2 model, @NotNull AppOptions options) {
        this.model = model;
        this.options = options;
        setSelectable(true);
        setChecked(model.isOptimizeCreationOrigins());
        model.getEventBus().subscribe(set -> setChecked(this.model.isOptimizeCreationOrigins()), "model-options-changed");
    }

    @Override
    protected void doPerform() {
        // The new value is derived from the model rather than from the check mark, so the model
        // stays authoritative.
        boolean enable = !model.isOptimizeCreationOrigins();
        model.setOptimizeCreationOrigins(enable);
        options.setOptimizeCreationOrigins(enable);
    }
}
