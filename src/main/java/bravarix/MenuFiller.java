/*
 * Callback that adds its entries to a menu through the supplied MenuBuilder.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface MenuFiller {

    void fillMenu(@NotNull MenuBuilder builder);
}
