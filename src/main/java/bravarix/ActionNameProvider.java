/*
 * Looks up the display name registered for an action id.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface ActionNameProvider {
    @NotNull String getName(@NotNull ActionId actionId);
}
