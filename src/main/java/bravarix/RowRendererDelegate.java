/*
 * Adapts painting of mixed link-source rows to a LogGraphProps delegate that handles only
 * CommitRow items. Runs of consecutive commit rows are handed to the delegate as one segment
 * wrapped in a CommitList, and any other row is painted directly with the view's cell renderer
 * between segments. Link and text requests are forwarded for commit rows.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

class RowRendererDelegate implements RowRenderer
{

	final LogGraphProps delegate;
	final GraphView view;

	RowRendererDelegate(GraphView view, LogGraphProps delegate)
	{
		this.view = view;
		this.delegate = delegate;
	}

	@Override
	public int paintCell(RowModel rows, int y, int cellRadius, boolean bg, GC gc, Display display, Event eventTarget)
	{
		final List<CommitRow> items = new ArrayList<>();
		// The model's getRowCount and getColumnCount serve here as the inclusive first and last
		// index, and only CommitRow entries in that range are kept.
		int first = rows.getRowCount();
		int last = rows.getColumnCount();
		for(int i = first; i <= last; i++)
		{
			var r = rows.getRow(i);
			if(r instanceof CommitRow)
				items.add((CommitRow) r);
		}

		return delegate.paintCell(new CommitList(items), y, cellRadius, bg, gc, display, eventTarget);
	}

	@Override
	public void paintRows(List<LinkSource> rows, RowModel model, Set<LinkSource> highlighted, int firstRow, int y, int cellRadius, int rh, boolean hasFocus, boolean paintFlags, Color headForeground, Color foreground, Color commitForegrounds, Color commitBackground, Color colorNotUsed, Color englishBackground, GC gc, Display display, Event eventTarget)
	{
		final List<CommitRow> segment = new ArrayList<>();
		final Set<CommitRow> highlight = new HashSet<>();

		// rowIndex holds the absolute index of the first row of the pending segment. For firstRow
		// 10 and rows C, C, N, C, the two commits are painted from 10, N is painted at 12, and the
		// last C is painted from 13.
		int rowIndex = firstRow;
		for(int i = 0; i < rows.size(); i++)
		{
			var row = rows.get(i);
			if(!(row instanceof CommitRow))
			{
				// Flushing the pending commits before this row keeps the delegate's output in step
				// with the rows painted here.
				if(segment.size() > 0)
				{
					paintSegment(
							segment, highlight, rowIndex, y, cellRadius, rh, hasFocus, paintFlags, headForeground, foreground,
							commitForegrounds, commitBackground, colorNotUsed, englishBackground, gc, display, eventTarget);
					segment.clear();
					highlight.clear();
				}

				rowIndex = firstRow + i;
				// The background is computed for this single row, and element 0 of the returned
				// colors becomes the GC background for its text.
				var bgColor = GraphRowRenderer.paintBackgrounds(0, y, rowIndex * rh, Collections.singletonList(row), highlighted, rowIndex, cellRadius, rh, commitBackground, colorNotUsed, englishBackground, gc, 0, 0, delegate.getBackgroundMode())[0];
				gc.setBackground(bgColor);

				// and paint it
				gc.setForeground(highlighted.contains(row) ? commitForegrounds: headForeground);

				// The GC font is restored after the cell renderer paints, so later rows and
				// segments start with the same font.
				var oldFont = gc.getFont();
				try
				{
					view.cellRenderer.paint(row, 3, rowIndex * rh, y, false, eventTarget);
				}
				finally
				{
					gc.setFont(oldFont);
				}

				rowIndex++;
			}
			else
			{
				var item = (CommitRow)row;
				segment.add(item);
				if(highlighted.contains(row))
					highlight.add(item);
			}
		}

		// Flushes the commits after the last non-commit row; when the list ends with a non-commit
		// row, the segment is empty here.
		paintSegment(
				segment, highlight, rowIndex, y, cellRadius, rh, hasFocus, paintFlags, headForeground, foreground,
				commitForegrounds, commitBackground, colorNotUsed, englishBackground, gc, display, eventTarget);

	}

	private void paintSegment(List<CommitRow> segment, Set<CommitRow> highlight, int firstRow, int y, int cellRadius, int rh, boolean hasFocus, boolean paintFlags, Color headForeground, Color normalForeground, Color commitForegrounds, Color commitBackground, Color englishBackground, Color git18nBackground, GC gc, Display display, Event eventTarget)
	{
		// The raw casts let CommitRow collections pass where the delegate takes link-source
		// collections, and the CommitList model covers only this segment.
		delegate.paintRows(
				(List) segment, new CommitList(segment), (Set) highlight, firstRow, y, cellRadius, rh, hasFocus, paintFlags, headForeground, normalForeground,
				commitForegrounds, commitBackground, englishBackground, git18nBackground, gc, display, eventTarget);
	}

	@Override
	public void dispose()
	{
		delegate.dispose();
	}

	@Override
	public void appendLink(@NotNull LinkSource source, int kind, @NotNull NoticeBuilder link, @NotNull BooleanFlag underlineRun)
	{
		if(source instanceof CommitRow)
			delegate.appendLink((CommitRow)source, kind, link, underlineRun);
	}

	@Override
	public void appendText(@NotNull LinkSource source, StringBuilder headBuilder)
	{
		// A RefWrapper contributes only the file name of its unwrapped item's path, and other
		// source kinds append nothing.
		if(source instanceof CommitRow)
			delegate.appendText((CommitRow)source, headBuilder);
		else if(source instanceof RefWrapper)
		{
			var item = ((RefWrapper)source).unwrap();
			headBuilder.append(item.getFilePath().getPath().getFileName());
		}
	}
}
