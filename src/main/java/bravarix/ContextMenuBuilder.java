/*
 * Contributes the menu entries for a selection to a MenuBuilder.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ContextMenuBuilder {

    void fillMenu(@NotNull MenuBuilder builder, @NotNull List selection);
}
