/*
 * Tooltip provider that shows each commit as its id's label and passes the text, icon list and
 * display to the base class.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ItemTextProvider extends ItemTooltipProvider {

	final BravaRixFrame state;

	ItemTextProvider(BravaRixFrame state, String text, List icon, Display display) {
		super(text, icon, display);
		this.state = state;
	}

	@Override
	protected @Nullable String formatItem(@NotNull CommitInfo item) {
		return item.getId().getLabel();
	}

}
