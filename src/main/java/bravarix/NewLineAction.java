/*
 * Enter inserts the document's line delimiter. With smart auto-indent on, it also copies the
 * leading spaces and tabs of the caret line. When empty lines are set to be ignored, it copies
 * them from the nearest non-empty line at or above the caret instead. When nothing is selected,
 * selectIndent may first select the blanks around the caret so the insert replaces them. The caret
 * ends just after the inserted text.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

final class NewLineAction extends TextAction {
	private final EditorSettings settings;

	public static void register(@NotNull SpacedStyledText paramSpacedStyledText, @NotNull EditorSettings paramEditorSettings) {
		paramSpacedStyledText.addKeyBinding(SWT.CR, new NewLineAction(paramEditorSettings));
	}

	private NewLineAction(EditorSettings paramEditorSettings) {
		this.settings = paramEditorSettings;
	}

	@Override
	protected boolean requiresEditable() {
		return true;
	}

	@Override
	protected void apply(StyledText paramStyledText) {
		String str = paramStyledText.getContent().getLineDelimiter();
		if (this.settings.isSmartEnterAutoIndent()) {
			str = computeIndent(paramStyledText, str);
			// A selection the user made is replaced as it is; only a bare caret is widened over
			// blanks.
			if (paramStyledText.getSelectionCount() == 0) {
				selectIndent(paramStyledText);
			}
		}
		// Read after selectIndent, so this is the start of whatever range insert replaces.
		int i = paramStyledText.getSelection().x;
		paramStyledText.insert(str);
		paramStyledText.setSelection(i + str.length());
	}

	private String computeIndent(StyledText paramStyledText, String paramString) {
		Point localPoint = null;
		if (this.settings.isSmartEnterIgnoreEmptyLines()) {
			for (int i = LineUtils.getCaretLineIndex(paramStyledText); i >= 0; i--) {
				localPoint = LineUtils.lineRange(paramStyledText, i);
				if (localPoint.y > 0) {
					break;
				}
			}
		} else {
			localPoint = LineUtils.currentLineRange(paramStyledText);
		}
		StringBuilder localStringBuilder = new StringBuilder(localPoint.y);
		localStringBuilder.append(paramString);
		int j = localPoint.x + localPoint.y;
		// Copies leading spaces and tabs only. A line "\t  foo" yields the delimiter followed by
		// "\t  ".
		for (int k = localPoint.x; k < j; k++) {
			char c = paramStyledText.getTextRange(k, 1).charAt(0);
			if (!LineUtils.isIndentChar(c)) {
				break;
			}
			localStringBuilder.append(c);
		}
		return localStringBuilder.toString();
	}

	private void selectIndent(StyledText paramStyledText) {
		if (!this.settings.isSmartEnterDeleteWhitespace()) {
			return;
		}
		Point localPoint = LineUtils.currentLineRange(paramStyledText);
		// An empty line has no blanks to select, so the caret stays as it is.
		if (localPoint.y == 0) return;
		int i = paramStyledText.getCaretOffset();
		int j = i;
		// Extends left and then right over spaces and tabs, staying inside the line. In "ab  |
		// cd", all four blanks are selected and Enter drops them.
		for (int k = i - 1; (k >= localPoint.x) && (LineUtils.isIndentChar(paramStyledText.getTextRange(k, 1).charAt(0))); k--)
			j = k;
		int m = i;
		int n = localPoint.x + localPoint.y;
		for (int i1 = i; (i1 < n) && (LineUtils.isIndentChar(paramStyledText.getTextRange(i1, 1).charAt(0))); i1++)
			m = i1 + 1;
		paramStyledText.setSelection(j, m);
	}
}
