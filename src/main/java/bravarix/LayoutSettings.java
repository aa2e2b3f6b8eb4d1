/*
 * Holds the window layout: horizontal or vertical split, two split-pane resize weights, and
 * toolbar visibility. The constructor reads each value from the node, with the field's starting
 * value as the default. Each setter writes straight to the node, so a non-null node is required.
 * Some stored keys differ from the field names, for example "frameHorizontalLayout".
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public final class LayoutSettings {
    private final Preferences settings;

    private boolean horizontalLayout = true;
    /**
     * Both split weights start at 0.5 when no value is stored.
     */
    private double mainSplitResizeWeight = 0.5;
    private double textSplitResizeWeight = 0.5;
    private boolean showToolbar = true;

    public LayoutSettings(@NotNull Preferences settings) {
        this.settings = settings;

        mainSplitResizeWeight = SettingsHelper.readDouble("mainSplitPaneResizeWeight", mainSplitResizeWeight, settings);
        textSplitResizeWeight = SettingsHelper.readDouble("textSplitPaneResizeWeight", textSplitResizeWeight, settings);
        horizontalLayout = settings.getBoolean("frameHorizontalLayout", horizontalLayout);
        showToolbar = settings.getBoolean("showToolbar", showToolbar);
    }

    public boolean isHorizontalLayout() {
        return horizontalLayout;
    }

    /**
     * Turns the flag into the SWT orientation style: true gives SWT.HORIZONTAL and false gives
     * SWT.VERTICAL.
     */
    public int getMode() {
        return horizontalLayout ? SWT.HORIZONTAL : SWT.VERTICAL;
    }

    public double getMainSplitResizeWeight() {
        return mainSplitResizeWeight;
    }

    public void setMainSplitResizeWeight(double resizeWeight) {
        this.mainSplitResizeWeight = resizeWeight;
        SettingsHelper.writeDouble("mainSplitPaneResizeWeight", resizeWeight, settings);
    }

    public double getTextSplitResizeWeight() {
        return textSplitResizeWeight;
    }

    public void setTextSplitResizeWeight(double textSplitResizeWeight) {
        this.textSplitResizeWeight = textSplitResizeWeight;
        SettingsHelper.writeDouble("textSplitPaneResizeWeight", textSplitResizeWeight, settings);
    }

    public void setHorizontalLayout(boolean horizontalLayout) {
        this.horizontalLayout = horizontalLayout;
        settings.putBoolean("frameHorizontalLayout", horizontalLayout);
    }

    public boolean isShowToolbar() {
        return showToolbar;
    }

    public void setShowToolbar(boolean showToolbar) {
        this.showToolbar = showToolbar;
        settings.putBoolean("showToolbar", showToolbar);
    }
}
