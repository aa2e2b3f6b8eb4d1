/*
 * Formats a commit as one tab-separated line: short id, author display name, author date and a
 * shortened, trimmed message.
 */
package bravarix;

import java.text.DateFormat;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class ItemTsvFormatter extends ItemTooltipProvider {

	final BravaRixFrame state;
	final DateFormat dateFormat;

	ItemTsvFormatter(BravaRixFrame state, String text, List icon, Display display,
			DateFormat dateFormat) {
		super(text, icon, display);
		this.state = state;
		this.dateFormat = dateFormat;
	}

	@Override
	protected String formatItem(@NotNull CommitInfo item) {
		StringBuilder b = new StringBuilder();
		b.append(ShortIds.shortId(item.getId()));
		PersonIdentity au = item.getAuthorIdent();
		b.append("\t");
		if (au != null) {
			b.append(StringUtil.nullToEmpty(CommitInfo.getAuthorDisplayName(item)));
			b.append("\t");
			b.append(dateFormat.format(item.getAuthorDate()));
		} else {
			b.append("\t");
		}
		b.append("\t");
		b.append(StringUtil.trimToEmpty(CommitMessages.shortenMedium(item.getMessage())));
		return b.toString();
	}

}
