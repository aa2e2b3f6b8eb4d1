/*
 * Reads a StyledText backward one character at a time from an offset checked to lie between 0 and
 * the character count. Callers test hasPrevious before each previousChar; setOffset repositions
 * the cursor with the same check.
 */
package bravarix;

import org.eclipse.swt.custom.StyledText;

final class ReverseTextCursor {
	private final StyledText text;
	private int offset;

	private ReverseTextCursor(StyledText paramStyledText) {
		this.text = paramStyledText;
	}

	public ReverseTextCursor(StyledText paramStyledText, int paramInt) {
		this(paramStyledText);
		Assertions.check((paramInt >= 0) && (paramInt <= paramStyledText.getCharCount()));
		this.offset = paramInt;
	}

	public boolean hasPrevious() {
		return this.offset > 0;
	}

	public char previousChar() {
		this.offset -= 1;
		// The offset steps back first, and getText with equal start and end returns the single
		// character just before the old offset.
		return this.text.getText(this.offset, this.offset).charAt(0);
	}

	public void setOffset(int paramInt) {
		Assertions.check((paramInt >= 0) && (paramInt <= this.text.getCharCount()));
		this.offset = paramInt;
	}
}
