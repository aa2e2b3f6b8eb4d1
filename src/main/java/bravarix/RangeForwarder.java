/*
 * Replays styled ranges of a parsed text onto a CellRenderer2. position is the offset up to which
 * text has already been appended. Each call first flushes the plain text up to its start, so gaps
 * between ranges come out unstyled and text already passed is never emitted twice.
 */
package bravarix;

import com.miratra.io.RenderTarget;

final class RangeForwarder implements RenderTarget {

	private int position;
	final CellRenderer2 sink;
	final String text;

	RangeForwarder(CellRenderer2 sink, String text) {
		this.sink = sink;
		this.text = text;
	}

	@Override
	public void addRange(int start, int end, boolean bold, boolean italic, boolean underline, boolean alternateFont) {
		flushTo(start);

		sink.setBold(bold);
		sink.setItalic(italic);
		sink.setUnderline(underline);
		sink.setMonospace(alternateFont);

		flushTo(end);

		sink.setBold(false);
		sink.setItalic(false);
		sink.setUnderline(false);
		sink.setMonospace(false);
	}

	@Override
	public void addDataRange(int i, int i2, String str) {
		flushTo(i);
		sink.appendLinked(text.substring(i, i2), str);
		// Moved by hand because the linked text was appended directly and not through flushTo.
		position = i2;
	}

	@Override
	public void beginParagraph(int i, int i2) {
		flushTo(i);
		sink.addBullet(Boolean.FALSE);
	}

	final void flushTo(int offset) {
		if (offset <= position) {
			return;
		}

		sink.append(text.substring(position, offset));
		position = offset;
	}
}
