/*
 * Keeps the registered detail panels in registration order and sizes them to their content.
 * alignPanels measures each panel through computeHeight; when the panels are stacked, each one is
 * resized to its own height.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PanelAligner {
    private final List panels;
    private final LayoutOrientation orientation;

    public PanelAligner(@NotNull LayoutOrientation orientation) {
        this.panels = new ArrayList();
        this.orientation = orientation;
    }

    public void addPanel(@NotNull DetailPanel panel) {
        this.panels.add(panel);
    }

    /**
     * computeHeight runs for every panel even in the horizontal layout, since it also rebuilds the
     * text. For example, heights 60, 150 and 60 become 150 each side by side, but stay as they are
     * when stacked.
     */
    public void alignPanels() {
        int max = 0;
        boolean horizontal = this.orientation.isHorizontalLayout();
        for(Iterator i = this.panels.iterator(); i.hasNext();) {
            DetailPanel panel = (DetailPanel)i.next();

            int height = panel.computeHeight();
            if(!horizontal) panel.resize(height);

            max = Math.max(max, height);
        }

        if(!horizontal) return;

        // side by side, all panels get the height of the tallest one
        for(Iterator i = this.panels.iterator(); i.hasNext();) {
            DetailPanel panel = (DetailPanel)i.next();
            panel.resize(max);
        }
    }
}
