/*
 * Turns the colors of the current theme into SWT Colors for diff and conflict views. Each request
 * takes the theme from the supplier given at creation, reached through the inherited getTheme, and
 * casts it to ConflictTheme. It then picks one theme value and passes it through a ColorCache kept
 * for that role and state. Added, deleted and changed colors read separate selected variants from
 * the theme. Ignored, left and right colors derive their selected form by blending the same theme
 * color with black.
 */
package bravarix;

import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public final class DiffColors extends ThemedColors implements DiffColorSet {
    /**
     * The supplier goes to ThemedColors unchanged; every getter below casts what getTheme returns
     * to ConflictTheme, so the supplier must yield one or each call fails with ClassCastException.
     */
    public static DiffColors create(Supplier themeSupplier) {
        return new DiffColors(themeSupplier);
    }

    /**
     * Each getter branch below reads its own cache, so no two roles share a cache. Which cache
     * serves which role follows the getters, not the field names; for example, added colors go
     * through selectionForegroundCache and selectionCache.
     */
    private final ColorCache foregroundCache;
    private final ColorCache backgroundCache;
    private final ColorCache borderCache;
    private final ColorCache selectionCache;
    private final ColorCache selectionForegroundCache;
    private final ColorCache selectionBackgroundCache;
    private final ColorCache inlineBackgroundCache;
    private final ColorCache inlineBackgroundSelectedCache;
    private final ColorCache cursorCache;
    private final ColorCache cursorForegroundCache;
    private final ColorCache diffCache;
    private final ColorCache diffSelectedCache;
    private final ColorCache lineBackgroundCache;
    private final ColorCache lineForegroundCache;
    private final ColorCache inlineColorCache;
    private final ColorCache lineBackgroundSelectedCache;
    private final ColorCache lineForegroundSelectedCache;
    private final ColorCache inlineSelectedCache;

    private DiffColors(Supplier themeSupplier) {
        super(themeSupplier);
        this.foregroundCache = new ColorCache();
        this.backgroundCache = new ColorCache();
        this.borderCache = new ColorCache();
        this.selectionCache = new ColorCache();
        this.selectionForegroundCache = new ColorCache();
        this.selectionBackgroundCache = new ColorCache();
        this.inlineBackgroundCache = new ColorCache();
        this.inlineBackgroundSelectedCache = new ColorCache();
        this.cursorCache = new ColorCache();
        this.cursorForegroundCache = new ColorCache();
        this.diffCache = new ColorCache();
        this.diffSelectedCache = new ColorCache();
        this.lineBackgroundCache = new ColorCache();
        this.lineForegroundCache = new ColorCache();
        this.inlineColorCache = new ColorCache();
        this.lineBackgroundSelectedCache = new ColorCache();
        this.lineForegroundSelectedCache = new ColorCache();
        this.inlineSelectedCache = new ColorCache();
    }

    @Override
    @NotNull
    public Color addedColor(boolean selected) {
        // The selected state reads the theme's getAddedCsColor value and the unselected state
        // reads getAddedColor, each converted through its own cache.
        if (selected) {
            Color result = this.selectionForegroundCache.get(((ConflictTheme) this.getTheme()).getAddedCsColor());
            return result;
        } else {
            Color result = this.selectionCache.get(((ConflictTheme) this.getTheme()).getAddedColor());
            return result;
        }
    }

    @Override
    @NotNull
    public Color addedBaseColor() {
        // The base form starts from the same getAddedColor value as the unselected added color but
        // goes through the inherited getBaseColor with a separate cache, so the two results are
        // kept apart.
        Color result = this.getBaseColor(this.selectionBackgroundCache, ((ConflictTheme) this.getTheme()).getAddedColor());
        return result;
    }

    @Override
    @NotNull
    public Color deletedColor(boolean selected) {
        // Mirrors addedColor: the selected state uses getRemovedCsColor and the unselected state
        // uses getRemovedColor.
        if (selected) {
            Color result = this.inlineBackgroundSelectedCache.get(((ConflictTheme) this.getTheme()).getRemovedCsColor());
            return result;
        } else {
            Color result = this.inlineBackgroundCache.get(((ConflictTheme) this.getTheme()).getRemovedColor());
            return result;
        }
    }

    @Override
    @NotNull
    public Color deletedBaseColor() {
        // The deleted base color is derived from getRemovedColor through getBaseColor, with the
        // cache that no other getter uses.
        Color result = this.getBaseColor(this.cursorCache, ((ConflictTheme) this.getTheme()).getRemovedColor());
        return result;
    }

    @Override
    @NotNull
    public Color changedColor(boolean selected) {
        // The selected state uses getModifiedCsColor and the unselected state uses
        // getModifiedColor, each with its own cache.
        if (selected) {
            Color result = this.diffCache.get(((ConflictTheme) this.getTheme()).getModifiedCsColor());
            return result;
        } else {
            Color result = this.cursorForegroundCache.get(((ConflictTheme) this.getTheme()).getModifiedColor());
            return result;
        }
    }

    @Override
    @NotNull
    public Color changedBaseColor() {
        Color result = this.getBaseColor(this.diffSelectedCache, ((ConflictTheme) this.getTheme()).getModifiedColor());
        return result;
    }

    @Override
    @NotNull
    public Color ignoredColor(boolean selected) {
        // Ignored lines have no separate selected theme value. The selected form is made by
        // getBlended with black from this same color, and its cache is kept apart from the
        // unselected one.
        ThemeColor color = ((ConflictTheme) this.getTheme()).getIgnoredColor();
        Color result;
        if (selected) {
            result = this.lineBackgroundSelectedCache.getBlended(color, ThemeColor.BLACK);
        } else {
            result = this.lineBackgroundCache.get(color);
        }

        return result;
    }

    @Override
    @NotNull
    public Color leftBackground(boolean selected) {
        ThemeColor color = ((ConflictTheme) this.getTheme()).getLeftColor();
        Color result;
        if (selected) {
            // The selected left background is derived by blending with black, like ignoredColor,
            // rather than read from the theme.
            result = this.lineForegroundSelectedCache.getBlended(color, ThemeColor.BLACK);
        } else {
            result = this.lineForegroundCache.get(color);
        }

        return result;
    }

    @Override
    @NotNull
    public Color rightBackground(boolean selected) {
        ThemeColor color = ((ConflictTheme) this.getTheme()).getRightColor();
        Color result;
        if (selected) {
            // Same scheme for the right side: the selected form is blended with black, and the
            // unselected form is the theme color as cached.
            result = this.inlineSelectedCache.getBlended(color, ThemeColor.BLACK);
        } else {
            result = this.inlineColorCache.get(color);
        }

        return result;
    }
}
