/*
 * Routes link clicks from a detail panel's text: the two toggle keys set the panel's
 * expandRequested flag, and any other url opens in the browser. The other two callbacks do
 * nothing, and getValue always returns null.
 */
package bravarix;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DetailPanelListener implements ActionListener {
    final DetailPanel panel;

    DetailPanelListener(DetailPanel detailPanel) {
        this.panel = detailPanel;
    }

    /**
     * After every click, a browser link included, alignPanels re-measures all panels, and
     * computeHeight turns a changed request into the shown state.
     */
    @Override
    public void setValue(@NotNull String url, Object data) {
        // "expand" and "inflate" toggle the message; anything else is opened as a link
        if("expand".equals(url)) {
            (this.panel).expandRequested = true;
        }
        else if("inflate".equals(url)) {
            (this.panel).expandRequested = false;
        }
        else {
            BrowserLauncher.open(url);
        }

        (this.panel).layout.alignPanels();
    }

    @Override
    public @Nullable String getValue(@NotNull String app) {
        return null;
    }

    @Override
    public void bindValue(@NotNull String name, Object data, @NotNull MenuBuilder builder, @NotNull Control control) {
    }
}
