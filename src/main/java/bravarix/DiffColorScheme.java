/*
 * Declares the colors a diff view needs: added, deleted and changed colors with base variants, an
 * ignored color, and a background for each side, all declared non-null.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public interface DiffColorScheme extends PanelColors {
    @NotNull
    Color addedColor(boolean createNew);

    @NotNull
    Color addedBaseColor();

    @NotNull
    Color deletedColor(boolean createNew);

    @NotNull
    Color deletedBaseColor();

    @NotNull
    Color changedColor(boolean createNew);

    @NotNull
    Color changedBaseColor();

    @NotNull
    Color ignoredColor(boolean createNew);

    @NotNull
    Color leftBackground(boolean createNew);

    @NotNull
    Color rightBackground(boolean createNew);
}
