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
	public void addRange(int i, int i2, boolean z, boolean z2, boolean z3, boolean z4) {
		flushTo(i);

		sink.setBold(z);
		sink.setItalic(z2);
		sink.setUnderline(z3);
		sink.setStrikeThrough(z4);

		flushTo(i2);

		sink.setBold(false);
		sink.setItalic(false);
		sink.setUnderline(false);
		sink.setStrikeThrough(false);
	}

	@Override
	public void addDataRange(int i, int i2, String str) {
		flushTo(i);
		sink.appendLinked(text.substring(i, i2), str);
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
