/*
 * Creates the builder through which an action id's name and image are registered.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface ActionBuilderFactory {
    @NotNull ActionImageBuilder createBuilder(@NotNull ActionId actionId, @NotNull String name);
}
