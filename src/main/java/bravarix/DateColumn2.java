/*
 * Shows a date per row, taken from the subclass's getDate; rows with a null date show nothing.
 * Painting and width measurement format the date with the runtime format, while appendDate writes
 * a text copy using the settings date format. computeWidth measures only the distinct digit
 * layouts, not every row. Each date is drawn right-aligned in its cell.
 */
package bravarix;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DateColumn2 extends TextColumn {
	private final Context dateFormats;

	@Nullable
	protected abstract Date getDate(RefNode result);

	protected DateColumn2(@NotNull Context dateFormats) {
		this.dateFormats = dateFormats;
	}

	@Override
	protected int computeWidth(@NotNull RowModel table, int lineCount, boolean sortAscending, GC gc, Display display, Event event) {
		// Distinct patterns are collected so that each layout is measured only once, however many
		// rows share it.
		Set textPatterns = new HashSet();

		// Null rows and rows without a date are skipped, so an empty table gives width 0.
		for (int i = 0; i < table.getLineCount(); ++i) {
			RefNode result = (RefNode)table.getRow(i);
			if (result != null) {
				String dateText = this.formatDate(result);
				if (dateText != null) {
					// every digit is measured as '9' so that equal layouts collapse into one pattern
					StringBuilder textPattern = new StringBuilder();

					for (int k = 0; k < dateText.length(); ++k) {
						char c = dateText.charAt(k);
						if (Character.isDigit(c)) {
							textPattern.append("9");
						} else {
							textPattern.append(c);
						}
					}

					// Texts with digits in the same places, such as "a12" and "a07", both become
					// "a99" and count as one pattern.
					textPatterns.add(textPattern.toString());
				}
			}
		}

		int width = 0;

		String textPattern;
		// The loop's update step measures each pattern after it is fetched and keeps the widest
		// extent.
		for (Iterator iterator = textPatterns.iterator(); iterator.hasNext(); width = Math.max(width, gc.stringExtent(textPattern).x)) {
			textPattern = (String)iterator.next();
		}

		return width;
	}

	protected void paintDate(RefNode result, @NotNull RowModel table, int lineCount, int x, int y, int width, int height, int lineHeight, boolean sortAscending, boolean highlighted, boolean selected, Color foreground, Color background, GC gc, Display display, Event event) {
		String date = this.formatDate(result);
		if (date != null) {
			// Right-aligned: with x=0, width=120 and a text 80 pixels wide, the text is drawn at
			// x=40.
			gc.drawString(date, x + width - gc.stringExtent(date).x, y);
		}
	}

	@Nullable
	private String formatDate(RefNode result) {
		Date date = this.getDate(result);
		String text = date != null ? this.dateFormats.getRuntime().format(date) : null;
		return text;
	}

	@Override
	protected void dispose() {
	}

	public void appendDate(RefNode result, StringBuilder dst) {
		Date date = this.getDate(result);
		if (date == null) {
			return;
		}

		// Uses the settings date format, not the runtime format used for painting and width.
		dst.append(this.dateFormats.getSettings().getDateFormat().format(date));
	}

	@Override
	protected void drawText(LinkSource row, @NotNull RowModel table, int i, int i1, int i2, int i3, int i4, int i5, boolean b, boolean b1, boolean b2, Color color, Color color1, GC gc, Display display, Event event) {
		this.paintDate((RefNode) row, table, i, i1, i2, i3, i4, i5, b, b1, b2, color, color1, gc, display, event);
	}

	@Override
	public void appendText(LinkSource row, StringBuilder stringBuilder) {
		this.appendDate((RefNode) row, stringBuilder);
	}
}
