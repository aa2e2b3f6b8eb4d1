/*
 * Moves the caret's line one line up or down, keeping the caret column. It cuts the line together
 * with its delimiter and reinserts it at the neighbouring line's start. This runs only on editable
 * text with no selection.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

final class SwapLineAction extends TextAction {
	private final int direction;

	public static void register(@NotNull SpacedStyledText paramSpacedStyledText) {
		paramSpacedStyledText.addKeyBinding(SWT.MOD1 | SWT.MOD2 | SWT.ARROW_UP, new SwapLineAction(-1));
		paramSpacedStyledText.addKeyBinding(SWT.MOD1 | SWT.MOD2 | SWT.ARROW_DOWN, new SwapLineAction(1));
	}

	private SwapLineAction(int paramInt) {
		this.direction = paramInt;
	}

	@Override
	protected boolean requiresEditable() {
		return true;
	}

	@Override
	protected void apply(StyledText paramStyledText) {
		Point localPoint1 = paramStyledText.getSelection();
		if (localPoint1.x != localPoint1.y) {
			return;
		}
		int i = localPoint1.x;
		int j = paramStyledText.getLineAtOffset(i);
		if (this.direction < 0) {
			// Moving up needs a line above, and cannot start from the last line, because the cut
			// runs to the start of the next line.
			if ((j < 1) || (j > paramStyledText.getLineCount() - 2)) {
				return;
			}
			int k = paramStyledText.getOffsetAtLine(j);
			int m = paramStyledText.getOffsetAtLine(j + 1);
			String str = cutRange(k, m, paramStyledText);
			// Cutting line j leaves line j-1 at the same index, so inserting at its start puts the
			// cut line above it.
			insertLine(str, j - 1, i - k, paramStyledText);
		} else {
			if (j > paramStyledText.getLineCount() - 3) {
				return;
			}
			int k = paramStyledText.getOffsetAtLine(j);
			int m = paramStyledText.getOffsetAtLine(j + 1);
			String str = cutRange(k, m, paramStyledText);
			// After the cut, the old line j+1 sits at index j, so inserting at line j+1 places the
			// cut text below it.
			insertLine(str, j + 1, i - k, paramStyledText);
		}
	}

	private String cutRange(int paramInt1, int paramInt2, StyledText paramStyledText) {
		int i = paramInt2 - paramInt1;
		String str = paramStyledText.getTextRange(paramInt1, i);
		// The removed text, including its delimiter, is returned for reinsertion.
		paramStyledText.replaceTextRange(paramInt1, i, "");
		return str;
	}

	private void insertLine(String paramString, int paramInt1, int paramInt2, StyledText paramStyledText) {
		int i = paramStyledText.getOffsetAtLine(paramInt1);
		paramStyledText.replaceTextRange(i, 0, paramString);
		// The caret keeps its distance from the line start, so its column is preserved.
		paramStyledText.setCaretOffset(paramInt2 + i);
	}
}
