/*
 * A log text column whose text comes from the subclass's formatText, which may depend on the
 * previous row. The text is drawn through toDisplayText, which by default reduces it to
 * StringUtil.initials. computeWidth measures each distinct text once. appendText writes the
 * unreduced text.
 */
package bravarix;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LogTextColumn extends TextColumn {
	@Nullable
	protected abstract String formatText(@NotNull RefNode result, @Nullable RefNode previousResult);

	protected LogTextColumn() {
	}

	@Override
	protected int computeWidth(@NotNull RowModel table, int lineCount, boolean sortAscending, GC gc, Display display, Event event) {
		Set texts = new HashSet();

		for (int i = 0; i < table.getLineCount(); ++i) {
			RefNode result = (RefNode)table.getRow(i);
			if (result != null) {
				// Width measurement passes null as the previous row, so any text that depends on
				// the previous row is measured in its standalone form.
				String text = this.formatText(result, (RefNode) null);
				if (text != null) {
					texts.add(text);
				}
			}
		}

		int width = 0;

		String text;
		// Each text is measured through toDisplayText, the same transform used when drawing, so
		// the width matches what is actually painted.
		for (Iterator iterator = texts.iterator(); iterator.hasNext(); width = Math.max(width, gc.stringExtent(this.toDisplayText(text)).x)) {
			text = (String)iterator.next();
		}

		return width;
	}

	protected void paintCell(RefNode result, @NotNull RowModel table, int lineCount, int x, int y, int width, int height, int lineHeight, boolean sortAscending, boolean highlighted, boolean selected, Color foreground, Color background, GC gc, Display display, Event event) {
		RefNode previousResult;
		// lineCount is used as this row's index; row 0 has no previous row, so it gets null.
		if (lineCount > 0) {
			previousResult = (RefNode)table.getRow(lineCount - 1);
		} else {
			previousResult = null;
		}

		String text = this.formatText(result, previousResult);
		if (text != null) {
			this.drawText(text, result, x, y, lineHeight, gc);
		}
	}

	protected void drawText(String text, RefNode result, int x, int y, int lineHeight, GC gc) {
		gc.drawString(this.toDisplayText(text), x, y);
	}

	@Override
	protected void dispose() {
	}

	/**
	 * Subclasses can override this to change the painted form; the width calculation follows
	 * automatically.
	 */
	protected String toDisplayText(String text) {
		return StringUtil.initials(text);
	}

	public void appendText(RefNode result, StringBuilder dst) {
		// Text output gets the raw formatted text, not the display form, and uses no previous row.
		String text = this.formatText(result, (RefNode) null);
		if (text != null) {
			dst.append(text);
		}
	}

	@Override
	protected void drawText(LinkSource row, @NotNull RowModel table, int i, int i1, int i2, int i3, int i4, int i5, boolean b, boolean b1, boolean b2, Color color, Color color1, GC gc, Display display, Event event) {
		this.paintCell((RefNode) row, table, i, i1, i2, i3, i4, i5, b, b1, b2, color, color1, gc, display, event);
	}

	@Override
	public void appendText(LinkSource row, StringBuilder stringBuilder) {
		this.appendText((RefNode) row, stringBuilder);
	}
}
