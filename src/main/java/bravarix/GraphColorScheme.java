/*
 * Base for graph color providers. It reads seven fixed colors from a ThemeColorProvider at
 * construction and answers color queries from them. Row painting and ref label colors are left to
 * subclasses. Items that are not current fall back to the disabled foreground or background, and
 * current ones use the configured or subclass colors. Dot colors for current nodes go through
 * pickColor and getNodeColor, which subclasses may override to vary color by palette.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GraphColorScheme implements GraphColorProvider {
    private final Color headArrowColor;
    private final Color disabledBackgroundColor;
    private final Color disabledForegroundColor;
    private final Color dotOuterSelectedColor;
    private final Color textColor;
    private final Color aheadColor;
    private final Color behindColor;

    protected abstract void paintRow(GraphRow row, List<ColorPalette> columns, boolean enabled, PaintTarget paint);

    @NotNull
    protected abstract Color getRefColor(@NotNull GraphLabel refName);

    /**
     * All seven colors are looked up once, by fixed keys, and the returned Color objects are kept
     * for the life of the instance.
     */
    protected GraphColorScheme(@NotNull ThemeColorProvider colors) {
        this.headArrowColor = colors.getColor("graph.headarrow");
        this.disabledBackgroundColor = colors.getColor("graph.disabledBackground");
        this.disabledForegroundColor = colors.getColor("graph.disabledForeground");
        this.dotOuterSelectedColor = colors.getColor("graph.dotOuterSelected");
        this.textColor = colors.getColor("graph.text");
        this.aheadColor = colors.getColor("graph.aheadForeground");
        this.behindColor = colors.getColor("graph.behindForeground");
    }

    @Override
    public final void paintNode(GraphRow node, List columns, boolean enabled, boolean isCellSelection, PaintTarget paint) {
        this.paintRow(node, columns, enabled, paint);
        if (!isCellSelection) {
            paint.setColor(this.disabledForegroundColor);
        }
    }

    @Override
    @NotNull
    public final Color getDotColor(@NotNull ColorPalette palette, boolean isSelected, boolean isCurrent) {
        // A dot that is not current is always the disabled foreground. A current dot goes through
        // pickColor: the selected outer color when selected, otherwise getNodeColor.
        if (!isCurrent) {
            Color result = this.disabledForegroundColor;
            return result;
        } else {
            Color result = this.pickColor(palette, isSelected);
            return result;
        }
    }

    @Override
    @NotNull
    public final Color getRefBackground(@NotNull ColorPalette palette, @NotNull GraphLabel ref, boolean isCurrent) {
        // A ref that is not current gets the disabled background whatever its name; a current one
        // gets the subclass's getRefColor.
        if (!isCurrent) {
            Color result = this.disabledBackgroundColor;
            return result;
        } else {
            Color result = this.getRefColor(ref);
            return result;
        }
    }

    @Override
    @Nullable
    public Color getTextBackground(@NotNull ColorPalette palette, boolean isCurrent) {
        // Returns null, so no text background unless a subclass overrides this.
        return null;
    }

    @Override
    @NotNull
    public Color getTextColor(@NotNull ColorPalette palette, boolean isCurrent) {
        // Current text uses the graph text color and other text the disabled foreground; the
        // palette is not consulted here.
        Color result = isCurrent ? this.textColor : this.disabledForegroundColor;
        return result;
    }

    @Override
    @NotNull
    public final Color getHeadArrowColor(boolean enabled) {
        // A disabled head arrow shares the disabled foreground with dots and text that are not
        // current.
        Color result = enabled ? this.headArrowColor : this.disabledForegroundColor;
        return result;
    }

    @Override
    @NotNull
    public final Color getDisabledBackground() {
        Color result = this.disabledBackgroundColor;
        return result;
    }

    @Override
    @NotNull
    public Color getAheadColor() {
        Color result = this.aheadColor;
        return result;
    }

    @Override
    @NotNull
    public Color getBehindColor() {
        Color result = this.behindColor;
        return result;
    }

    protected Color pickColor(@NotNull ColorPalette palette, boolean isSelected) {
        // Selection takes priority: a selected current dot always gets the selected outer color,
        // whatever getNodeColor returns.
        return isSelected ? this.dotOuterSelectedColor : this.getNodeColor(palette);
    }

    @NotNull
    protected Color getNodeColor(@NotNull ColorPalette palette) {
        // The default ignores the palette and returns the selected outer color. Unless a subclass
        // overrides this, selected and unselected current dots therefore get the same color.
        Color result = this.dotOuterSelectedColor;
        return result;
    }
}
