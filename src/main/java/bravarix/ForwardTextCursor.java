/*
 * Reads a StyledText one character at a time, moving forward from a starting offset that must lie
 * between 0 and the character count. Callers test hasNext before each nextChar, because reading
 * past the end throws IllegalArgumentException.
 */
package bravarix;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

final class ForwardTextCursor {
	private final StyledText text;
	private int offset;

	public static ForwardTextCursor create(@NotNull StyledText paramStyledText, int paramInt) {
		return new ForwardTextCursor(paramStyledText, paramInt, 100);
	}

	private ForwardTextCursor(StyledText paramStyledText, int paramInt1, int paramInt2) {
		Assertions.check((paramInt1 >= 0) && (paramInt1 <= paramStyledText.getCharCount()));
		this.text = paramStyledText;
		this.offset = paramInt1;
	}

	public boolean hasNext() {
		return this.offset < this.text.getCharCount();
	}

	public char nextChar() {
		if (!hasNext()) {
			throw new IllegalArgumentException("No next character available");
		}
		// Fetches exactly one character at the current offset, then advances so the next call
		// reads the following one.
		char localChar = this.text.getTextRange(this.offset, 1).charAt(0);
		this.offset += 1;
		return localChar;
	}
}
