/*
 * Action that copies one line of text per blame line to the clipboard. Subclasses decide through
 * formatItem how a commit is rendered.
 */
package bravarix;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ItemTooltipProvider extends Action
{
	private final java.util.List<BlameLine> items;
	private final Display display;

	public ItemTooltipProvider(@NotNull String name, @NotNull java.util.List<BlameLine> items, @NotNull Display display)
	{
		super(name);
		this.items = items;
		this.display = display;
	}

	@Override
	protected void doPerform()
	{
		// Lines are joined with "\n" only between entries. An item lacking blame info or commit,
		// or whose formatItem returns null, yields "<unknown>", so items a, missing, c give
		// "a\n<unknown>\nc". An empty list copies an empty string.
		var builder = new StringBuilder();
		for(var item : items)
		{
			if(builder.length() > 0)
				builder.append("\n");

			var blame = item.getInfo();
			var commit = blame != null ? blame.getCommitInfo() : null;
			final String value = commit != null ? formatItem(commit) : null;

			builder.append(value != null ? value : "<unknown>");
		}

		ScaleUtil.copyToClipboard(builder.toString(), display);
	}

	@Nullable
	protected abstract String formatItem(@NotNull CommitInfo commit);
}
