package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Type-ahead search on a control: typed characters build the search text, and the arrow, Home and
 * End keys move to the previous, next, first or last match while a search text is present. The
 * text starts over after a pause or Escape.
 */
public abstract class IncrementalSearch {
	static final int FIRST = -2;
	static final int PREVIOUS = -1;
	static final int CURRENT = 0;
	static final int NEXT = 1;
	static final int LAST = 2;
	private static final long RESET_MILLIS = 1000;

	private final StringBuilder text = new StringBuilder();
	private long lastKeyTime;

	/**
	 * Looks for a node matching the text, starting as the flags say, selects it and returns true;
	 * false when none matches.
	 */
	protected abstract boolean findMatch(@NotNull String userString, int flags);

	protected IncrementalSearch(@NotNull Control control) {
		control.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				e.doit = !handleKey(e.keyCode, e.character, e.stateMask, e.time & 0xFFFFFFFFL);
			}
		});
	}

	protected final int wrapIndex(int index, int count) {
		return (index % count + count) % count;
	}

	final boolean handleKey(int keyCode, char character, int stateMask, long time) {
		if (time - lastKeyTime > RESET_MILLIS) {
			text.setLength(0);
		}
		lastKeyTime = time;
		if (keyCode == SWT.ESC) {
			boolean active = text.length() > 0;
			text.setLength(0);
			return active;
		}
		if (text.length() > 0) {
			int flags = keyCode == SWT.ARROW_UP ? PREVIOUS : keyCode == SWT.ARROW_DOWN ? NEXT : keyCode == SWT.HOME ? FIRST : keyCode == SWT.END ? LAST : CURRENT;
			if (flags != CURRENT) {
				findMatch(text.toString(), flags);
				return true;
			}
		}
		if ((stateMask & (SWT.CTRL | SWT.ALT | SWT.COMMAND)) != 0 || character < ' ' || character == SWT.DEL) {
			return false;
		}
		text.append(character);
		findMatch(text.toString(), CURRENT);
		return true;
	}
}
