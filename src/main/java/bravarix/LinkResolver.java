/*
 * Resolves a point in a view cell to a link id; ContextMenuHandler acts only on String results.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface LinkResolver {
	Object getLinkId(LinkSource rowSource, int x, int y, MenuContext context, @NotNull AbstractNodeSelector view,
			@NotNull SelectionListener selectionListener, int columnIndex);
}
