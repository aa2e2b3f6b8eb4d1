/*
 * Wraps a list of commit rows as a RowModel. getRowCount returns 0 and getColumnCount returns size
 * - 1, which RowRendererDelegate.paintCell reads as the inclusive first and last index, so an
 * empty list gives -1 and no iterations.
 */
package bravarix;

import java.util.List;

class CommitList implements RowModel
{
	private final int size;
	private final List<CommitRow> items;

	public CommitList(List<CommitRow> items)
	{
		this.items = items;
		this.size = items.size();
	}

	@Override
	public int getRowCount()
	{
		return 0;
	}

	@Override
	public int getColumnCount()
	{
		return size - 1;
	}

	@Override
	public CommitRow getRow(int byChildIndex)
	{
		return items.get(byChildIndex);
	}

	@Override
	public int getLineCount()
	{
		return size;
	}
}
