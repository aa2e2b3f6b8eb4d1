/*
 * Callback that fills a toolbar by adding items to the sink it is handed.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface ToolBarBuilder {
    void build(@NotNull ToolBarSink sink);
}
