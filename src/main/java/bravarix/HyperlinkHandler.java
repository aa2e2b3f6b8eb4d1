/*
 * A single callback invoked with the link object when a hyperlink is clicked.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface HyperlinkHandler {
   void hyperlinkClicked(@NotNull Object link);
}
