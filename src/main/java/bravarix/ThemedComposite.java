/*
 * SWT composite with a vertical scrollbar and double buffering, plus the caller's flags, that
 * holds the colors a table view paints with. The fields start from display and selection defaults,
 * and applyTheme replaces each color the theme provides while keeping the current value for any
 * missing key. Focus drawing follows the owning TableView's drawFocus flag.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import com.miratra.app.gui.theme.ColorProvider;
import com.miratra.app.gui.theme.Skinnable;

class ThemedComposite extends Composite implements Skinnable, FocusableControl {
    protected ThemedComposite(TableView owner, Composite parent, int flags) {
        super(parent, SWT.V_SCROLL | SWT.DOUBLE_BUFFERED | flags);
        this.owner = owner;
    }

    @Override
    public void applyTheme(ColorProvider colorProvider) {
        this.foreground = themeColor(colorProvider, "table.foreground", this.foreground);
        this.lightAuxForeground = themeColor(colorProvider, "table.auxiliary.foregroundLight", this.lightAuxForeground);
        // These two fall back to foreground, which was already updated above, not to their own
        // previous value.
        this.selectionForeground = themeColor(colorProvider, "selection.foreground", this.foreground);
        this.unfocusedSelectionForeground = themeColor(colorProvider, "selection.foreground.unfocused", this.foreground);

        this.lightAuxBackground = themeColor(colorProvider, "table.auxiliary.backgroundLight", this.lightAuxBackground);
        this.selectionBackground = themeColor(colorProvider, "selection.background", this.selectionBackground);

        // lineColor is only replaced when the provider has this key; otherwise the last value
        // stays.
        Color backgroundColor = colorProvider.getColor(ScaleUtil.selectionBackgroundKey(false));
        if (backgroundColor != null) {
            this.lineColor = backgroundColor;
        }
    }

    @Override
    public boolean isFocusDrawn() {
        return owner.drawFocus;
    }

    private Color themeColor(ColorProvider colorProvider, String colorKey, Color defaultColor) {
        Color color = colorProvider.getColor(colorKey);
        return color != null ? color : defaultColor;
    }

    final TableView owner;
    /**
     * Field initializers run after the Composite constructor, so the widget's own foreground and
     * display are already available.
     */
    Color foreground = getForeground();
    Color lightAuxForeground = getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
    Color selectionForeground = this.foreground;
    Color unfocusedSelectionForeground = this.foreground;
    Color lightAuxBackground = new ThemeColor(248, 248, 248).toColor();
    Color selectionBackground = ScaleUtil.selectionColor(getDisplay(), true).toColor();
    Color lineColor = ScaleUtil.selectionColor(getDisplay(), false).toColor();
}
