/*
 * A base for colour providers that read every colour from the ColorScheme their supplier returns.
 * Each lookup asks the supplier again and hands the resulting colour to the ColorCache of that
 * role. The foreground, the border and each token style have a cache of their own.
 */
package bravarix;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Colors read from the current color scheme; the supplier is asked on every call, so a switch
 * between the light and dark scheme shows at the next repaint.
 */
public abstract class ThemedColors {
    private final Supplier themeSupplier;
    private final ColorCache foregroundCache = new ColorCache();
    private final ColorCache borderCache = new ColorCache();
    /**
     * Holds one cache per token style, created on first use by resolveColor; nothing ever removes
     * an entry.
     */
    private final Map<TokenStyle, ColorCache> tokenCaches = new HashMap<>();

    protected ThemedColors(@NotNull Supplier themeSupplier) {
        this.themeSupplier = themeSupplier;
    }

    @NotNull
    protected ColorScheme getTheme() {
        // The supplier is untyped, so this cast throws ClassCastException if it returns anything
        // but a ColorScheme.
        return (ColorScheme) themeSupplier.get();
    }

    @NotNull
    protected Color getBaseColor(@NotNull ColorCache cache, @NotNull ThemeColor color) {
        return cache.getBlended(color, getTheme().getForegroundText());
    }

    @NotNull
    public Color getForeground() {
        return foregroundCache.get(getTheme().getForegroundText());
    }

    @NotNull
    public Color getBorderColor(@NotNull Composite container) {
        // The border colour is built from the container's own background and the scheme's gutter
        // foreground.
        return borderCache.getBlended(ThemeColor.fromColor(container.getBackground()), getTheme().getForegroundGutter());
    }

    @NotNull
    public Color resolveColor(@NotNull TokenStyle style) {
        return tokenCaches.computeIfAbsent(style, s -> new ColorCache()).get(getTheme().getColor(style));
    }
}
