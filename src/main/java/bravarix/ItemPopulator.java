/*
 * Fills a ToolBarSink with items, consulting an ItemFilter.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface ItemPopulator {
	void populate(@NotNull ToolBarSink sink, @NotNull ItemFilter filter);
}
