/*
 * Tab indents and Shift+Tab unindents, both only on editable text. When the selection lies within
 * one line, Tab replaces it with a tab character, or with spaces up to the next tab stop when
 * tabs-to-spaces is on; Shift+Tab does nothing there. When the selection spans lines, each
 * non-empty covered line gains one indent, or loses up to one tab width of leading spaces or a
 * single leading tab. The selection is then reset from its original start to its shifted end.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

final class IndentAction extends TextAction {
	private final boolean unindent;
	private final EditorSettings settings;

	public static void register(@NotNull SpacedStyledText paramSpacedStyledText, EditorSettings paramEditorSettings) {
		paramSpacedStyledText.addKeyBinding(SWT.TAB, new IndentAction(false, paramEditorSettings));
		paramSpacedStyledText.addKeyBinding(SWT.MOD2 | SWT.TAB, new IndentAction(true, paramEditorSettings));
	}

	private IndentAction(boolean paramBoolean, EditorSettings paramEditorSettings) {
		this.unindent = paramBoolean;
		this.settings = paramEditorSettings;
	}

	@Override
	protected boolean requiresEditable() {
		return true;
	}

	@Override
	protected void apply(StyledText paramStyledText) {
		Point localPoint1 = paramStyledText.getSelection();
		// The tab width is at least 1, so the modulo loops below always end.
		int i = Math.max(paramStyledText.getTabs(), 1);
		boolean bool = this.settings.isTabToSpaces();
		int j = paramStyledText.getLineAtOffset(localPoint1.x);
		int k = paramStyledText.getLineAtOffset(localPoint1.y);
		if (j == k) {
			if (!this.unindent) {
				String str = "\t";
				if (bool) {
					int m = paramStyledText.getOffsetAtLine(j);
					// getText has an inclusive end, so str1 is the line text before the selection
					// start.
					String str1 = localPoint1.x > m ? paramStyledText.getText(m, localPoint1.x - 1) : "";
					if (localPoint1.x == localPoint1.y) {
						// A bare caret gets spaces up to the next stop from the visual column.
						// With width 4 and visual width 6, that is 2 spaces.
						str = makeIndent(StringUtil.visualWidth(str1, i), i);
					} else if (localPoint1.x > m) {
						if (str1.endsWith(" ")) {
							str = makeIndent(localPoint1.x - m, i);
						} else if (str1.startsWith(" ")) {
							StringBuilder localStringBuilder = new StringBuilder();
							for (int n = 0; n < str1.length(); n++) {
								char c3 = str1.charAt(n);
								if (c3 == ' ') {
									localStringBuilder.append(c3);
								} else if (c3 == '\t') {
									do
										localStringBuilder.append(' ');
									while (localStringBuilder.length() % i != 0);
								} else {
									// Any other character abandons the rewrite, and the default
									// tab is inserted instead.
									localStringBuilder = null;
									break;
								}
							}
							if (localStringBuilder != null) {
								do
									localStringBuilder.append(' ');
								while (localStringBuilder.length() % i != 0);
								str = localStringBuilder.toString();
								localPoint1.x = m;
							}
						}
					}
				}
				paramStyledText.replaceTextRange(localPoint1.x, localPoint1.y - localPoint1.x, str);
				paramStyledText.setSelection(localPoint1.x + str.length());
			}
			return;
		}
		int m = paramStyledText.getOffsetAtLine(k);
		// A selection that ends exactly at a line start leaves that line out, since k is an
		// exclusive bound.
		int n = localPoint1.y > m ? 1 : 0;
		if (n != 0) {
			k++;
		}
		// The selection collapses to its end before editing, so the edits shift it and the later
		// getSelection returns the moved end.
		paramStyledText.setSelection(localPoint1.y);
		String str1;
		if (!this.unindent) {
			if (bool) {
				// The indent is one tab width of spaces, unless some covered line already starts
				// with a tab, in which case a tab is used.
				str1 = StringUtil.padEnd("", i, ' ');
				for (int i1 = j; i1 < k; i1++) {
					if (paramStyledText.getLine(i1).startsWith("\t")) {
						str1 = "\t";
						break;
					}
				}
			} else {
				str1 = "\t";
			}
			for (int i1 = j; i1 < k; i1++) {
				String str2 = paramStyledText.getLine(i1);
				int i2 = paramStyledText.getOffsetAtLine(i1);
				// Empty lines are left without indentation.
				if (str2.length() > 0) {
					paramStyledText.replaceTextRange(i2, 0, str1);
				}
			}
		} else {
			for (int i1 = j; i1 < k; i1++) {
				String str2 = paramStyledText.getLine(i1);
				int i2 = paramStyledText.getOffsetAtLine(i1);
				int i3 = 0;
				int i4 = 0;
				// At most one tab width is examined. Leading spaces are removed, or a tab only if
				// it is the first character; "  \tx" with width 4 loses just its two spaces.
				int i5 = Math.min(i, str2.length());
				while (i4 < i5) {
					char c1 = str2.charAt(i4);
					if (c1 == ' ') {
						i3++;
						i4++;
					} else {
						if ((c1 != '\t') || (i3 != 0))
							break;
						i3++;
						break;
					}
				}
				if (i3 > 0) {
					paramStyledText.replaceTextRange(i2, i3, "");
				}
			}
		}
		Point localPoint2 = paramStyledText.getSelection();
		// The original start is kept, and the end comes from the caret after the edits shifted it.
		paramStyledText.setSelection(localPoint1.x, localPoint2.y);
	}

	private String makeIndent(int paramInt1, int paramInt2) {
		// Always adds at least one space, then continues until the column reaches a multiple of
		// the width. Column 4 with width 4 yields 4 spaces; column 5 yields 3.
		StringBuilder localStringBuilder = new StringBuilder();
		do
			localStringBuilder.append(' ');
		while ((paramInt1 + localStringBuilder.length()) % paramInt2 != 0);
		return localStringBuilder.toString();
	}
}
