/*
 * Contract for filling an Action from the definition registered under an id.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface ActionApplier {
    @NotNull Action applyTo(@NotNull Action action, @NotNull ActionId actionId);
}
