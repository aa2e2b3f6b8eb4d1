package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the SWT color made for the last theme color asked for, so repaints reuse it until the
 * theme color changes.
 */
public final class ColorCache {
    private static final double BLEND_LEVEL = 0.15;

    @Nullable private ThemeColor key;
    @Nullable private Color color;

    @NotNull
    public Color get(@NotNull ThemeColor themeColor) {
        if (color == null || !themeColor.equals(key)) {
            if (color != null) {
                color.dispose();
            }
            key = themeColor;
            color = themeColor.toColor();
        }
        return color;
    }

    @NotNull
    public Color getBlended(@NotNull ThemeColor themeColor, @NotNull ThemeColor other) {
        return get(ThemeColor.blend(themeColor, other, BLEND_LEVEL));
    }
}
