/*
 * Opens a clicked hyperlink in the browser when the clicked object is a String; any other object
 * is ignored.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class HyperlinkClickHandler implements HyperlinkHandler {
    public static final ActionListener DEFAULT = new BrowserHyperlinkListener();

    @Override
    public void hyperlinkClicked(@NotNull Object o) {
        if (o instanceof String) {
            BrowserLauncher.open((String)o);
        }
    }
}
