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
	public void onAction(@NotNull String id, @Nullable Object value)
	{
		if("reset-filter".equals(id))
			owner.filterModel.setFilter(null);
		else
			BrowserLauncher.open(id);
	}

	@Nullable @Override
	public String describe(@NotNull String id)
	{
		return null;
	}

	@Override
	public void fillControl(@NotNull String id, @Nullable Object value, @NotNull MenuBuilder controlMenu, @NotNull Control targetControl)
	{
	}
}
