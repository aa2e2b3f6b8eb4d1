/*
 * Callback that adds menu entries to a builder for the current selection.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface MenuContributor
{
	void fillMenu(@NotNull MenuBuilder menuBuilder, @NotNull KeyedValue selection);
}
