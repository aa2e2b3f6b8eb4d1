/*
 * Builder handed out by ActionRegistry2.createBuilder; it writes the configured image, tooltip and
 * description into the definition it was created for.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RegistryImageBuilder extends ActionImageBuilder {
    final ActionDefinition definition;
    final ActionId action;
    final ActionRegistry2 registry;

    RegistryImageBuilder(ActionRegistry2 registry, ActionDefinition definition, ActionId action) {
        super();
        this.registry = registry;
        this.definition = definition;
        this.action = action;
    }

    @Override
    protected void apply(@NotNull Image image, @Nullable String tooltip, @NotNull String description) {
        // ActionDefinition.setImage asserts that no image is set yet, so configuring the same
        // builder twice fails.
        this.definition.setImage(image, tooltip, description);
    }
}
