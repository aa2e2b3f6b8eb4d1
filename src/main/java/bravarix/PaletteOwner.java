/*
 * Exposes a ColorPalette through getCache, which never returns null.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface PaletteOwner {
    @NotNull
    ColorPalette getCache();
}
