/*
 * Handles action values for the graph view's filter notice. The "reset-filter" id clears the
 * filter model's filter, and any other id is passed to BrowserLauncher.open as is. getValue
 * returns null for every id, and bindValue does nothing.
 */
package bravarix;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FilterActionHandler implements ActionListener
{

	final GraphView owner;

	FilterActionHandler(GraphView owner)
	{
		this.owner = owner;
	}

	@Override
	public void setValue(@NotNull String id, @Nullable Object value)
	{
		if("reset-filter".equals(id))
			owner.filterModel.setFilter(null);
		else
			BrowserLauncher.open(id);
	}

	@Nullable @Override
	public String getValue(@NotNull String id)
	{
		return null;
	}

	@Override
	public void bindValue(@NotNull String id, @Nullable Object value, @NotNull MenuBuilder controlMenu, @NotNull Control targetControl)
	{
	}
}
