/*
 * Declares the BravaRix color keys and registers their values in a ThemeColors table. applyTheme
 * builds the table for a display, then adds filtered-tree colors, a system info color and a
 * highlight color. It then registers the defaults and, last, the BravaRix colors. registerColors
 * can also be called alone on an existing table. Each ColorValue key declared here matches a
 * putColor key in registerColors, so renaming one requires renaming the other.
 */
package bravarix;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import com.miratra.app.gui.theme.ThemeColors;

/**
 * BravaRix-specific theme colors.
 */
public final class BravaRixTheme {
    /**
     * Confidence keys; registerColors gives them gray, green and dark red.
     */
    public static final ColorValue confidenceNone = new ColorValue("dg.confidence.none");
    public static final ColorValue confidenceHigh = new ColorValue("dg.confidence.high");
    public static final ColorValue confidenceLow = new ColorValue("dg.confidence.low");

    public static final ColorValue matchInPlace = new ColorValue("dg.match.inPlace");
    public static final ColorValue matchInPlaceBrighter = new ColorValue("dg.match.inPlaceBrighter");
    public static final ColorValue matchCreation = new ColorValue("dg.match.creation");

    public static final ColorValue originOmitted = new ColorValue("dg.origin.omitted");

    public static final ColorValue blameSelectedBackground = new ColorValue("dg.blame.commit.selected.background");
    public static final ColorValue blameSelectedDot = new ColorValue("dg.blame.commit.selected.dot");

    /**
     * Creates the theme colors for the given display, including the BravaRix-specific ones.
     *
     * @param display display to create the colors for; must not be <code>null</code>
     */
    public static void applyTheme(final @NotNull @SuppressWarnings("NullableProblems") Display display) {
        final ThemeColors colors = new ThemeColors(display);

        FilteredTree.registerThemeColors(colors);

        colors.putSystemColor("info", 16);

        final ThemeColor searchedBase = ThemeColor.RED;
        // The highlight color is a blend of red and white with factor 0.9.
        final ThemeColor searchedBg = ThemeColor.blend(
                searchedBase,
                ThemeColor.WHITE,
                0.9
        );
        colors.putColor("highlight", searchedBg);
        colors.registerDefaults();

        // The BravaRix colors are put in after registerDefaults.
        registerColors(colors);
    }

    /**
     * Registers BravaRix-specific colors in the given {@link ThemeColors}.
     *
     * @param colors theme colors to register into
     */
    public static void registerColors(final ThemeColors colors) {
        colors.putColor("dg.confidence.none", ThemeColor.GRAY);
        colors.putColor("dg.confidence.high", ThemeColor.GREEN);
        colors.putColor("dg.confidence.low", ThemeColor.DARK_RED);

        final ThemeColor inPlaceColor = new ThemeColor(248, 169, 110);
        colors.putColor("dg.match.inPlace", inPlaceColor);
        // The brighter in-place color is derived from the same base (248, 169, 110) scaled by 2.2,
        // so changing the base changes both keys.
        colors.putColor("dg.match.inPlaceBrighter", ThemeColor.scale(inPlaceColor, 2.2));
        colors.putColor("dg.match.creation", new ThemeColor(165, 250, 255));

        colors.putColor("dg.origin.omitted", ThemeColor.RED);

        final ThemeColor blameSelectedBg = ThemeColor.ORANGE_LIGHT;
        colors.putColor("dg.blame.commit.selected.background", blameSelectedBg);
        colors.putColor("dg.blame.commit.selected.dot", ThemeColor.ORANGE);
    }
}
