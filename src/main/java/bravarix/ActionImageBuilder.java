/*
 * Base for builders that receive an action's image, tooltip and description. configure hands them
 * to the subclass's apply and returns the builder so calls can chain.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ActionImageBuilder {
    protected abstract void apply(@NotNull Image image, @Nullable String tooltip, @NotNull String description);

    protected ActionImageBuilder() {
    }

    public final @NotNull ActionImageBuilder configure(@NotNull Image image, @NotNull String tooltip, @NotNull String description) {
        this.apply(image, tooltip, description);
        return this;
    }
}
