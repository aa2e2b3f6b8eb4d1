/*
 * Checks that a DiffColorSet created once from DiffViewSource follows later theme switches. After
 * each updateTheme call, colors are read from the same set object and compared with those of the
 * ConflictTheme that is active at that point. The boolean argument selects the plain or the Cs
 * variant of a color, as the pairs show: changedColor(true) with getModifiedCsColor, and
 * deletedColor(true) with getRemovedCsColor.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

class DiffColorsTest {

    private static RGB rgb(ThemeColor color) {
        return color.toRgb();
    }

    @Test
    void colorSetFollowsTheThemeSwitch() {
        ThemeSettings settings = new ThemeSettings(ConfigSection.createRoot());
        DiffColorSet colors = new DiffViewSource(null, settings).createColorSet(null);

        settings.updateTheme(null, "light");
        ConflictTheme light = (ConflictTheme) settings.getColors().get();
        assertEquals(rgb(light.getAddedColor()), colors.addedColor(false).getRGB());
        assertEquals(rgb(light.getRemovedColor()), colors.deletedColor(false).getRGB());
        assertEquals(rgb(light.getModifiedCsColor()), colors.changedColor(true).getRGB());

        settings.updateTheme(null, "dark");
        ConflictTheme dark = (ConflictTheme) settings.getColors().get();
        assertEquals(rgb(dark.getAddedColor()), colors.addedColor(false).getRGB());
        assertEquals(rgb(dark.getRemovedCsColor()), colors.deletedColor(true).getRGB());
    }
}
