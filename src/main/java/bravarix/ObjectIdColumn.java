/*
 * Shows each row's short object id. Rows with no id draw and append nothing. The column is wide
 * enough for the widest short id, so its width does not depend on the rows.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public class ObjectIdColumn extends TextColumn {

	@Override
	protected int computeWidth(@NotNull RowModel table, int lineCount, boolean sortAscending, GC gc, Display display, Event event) {
		int width = 0;

		// widest id made of a single repeated hex digit
		for (int i = 0; i < 16; ++i) {
			// i runs from 0 to 15, so toHexString gives '0' to 'f'; each digit is repeated
			// SHORT_SHA_LENGTH times, and the widest result covers fonts whose digits differ in
			// width.
			width = Math.max(width, gc.stringExtent(StringUtil.padEnd("", ShortIds.SHORT_SHA_LENGTH, Integer.toHexString(i).charAt(0))).x);
		}

		return width;
	}

	protected void paintId(RefNode result, @NotNull RowModel table, int lineCount, int x, int y, int width, int height, int lineHeight, boolean sortAscending, boolean highlighted, boolean selected, Color foreground, Color background, GC gc, Display display, Event event) {
		// A null id leaves the cell blank rather than failing.
		GitOid oid = result.getRepository();
		if (oid != null) {
			gc.drawString(ShortIds.shortId(oid), x, y);
		}

	}

	@Override
	protected void dispose() {
	}

	public void appendId(RefNode result, StringBuilder dst) {
		GitOid objectId = result.getRepository();
		if (objectId != null) {
			dst.append(ShortIds.shortId(objectId));
		}

	}

	@Override
	protected void drawText(LinkSource row, @NotNull RowModel table, int i, int i1, int i2, int i3, int i4, int i5, boolean b, boolean b1, boolean b2, Color color, Color color1, GC gc, Display display, Event event) {
		this.paintId((RefNode) row, table, i, i1, i2, i3, i4, i5, b, b1, b2, color, color1, gc, display, event);
	}

	@Override
	public void appendText(LinkSource row, StringBuilder stringBuilder) {
		this.appendId((RefNode) row, stringBuilder);
	}
}
