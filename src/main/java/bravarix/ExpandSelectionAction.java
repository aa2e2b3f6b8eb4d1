/*
 * Widens the current selection over the run of same-kind characters on both sides of it, without
 * crossing line boundaries, and works on read-only text. apply reads only the text between each
 * selection end and the edge of its own line. It ranks the two characters touching the selection
 * with charClass and keeps the higher rank. countRun then measures how far that rank extends in
 * each direction.
 */
package bravarix;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

final class ExpandSelectionAction extends TextAction {
	public static void register(@NotNull SpacedStyledText paramSpacedStyledText) {
		// The key code depends on whether the platform uses alternate shortcuts.
		int i = Platform2.usesAltShortcuts() ? 65623 : 262231;
		paramSpacedStyledText.addKeyBinding(i, new ExpandSelectionAction());
	}

	private ExpandSelectionAction() {}

	@Override
	protected boolean requiresEditable() {
		return false;
	}

	@Override
	protected void apply(StyledText paramStyledText) {
		Point localPoint1 = paramStyledText.getSelection();
		Point localPoint2 = LineUtils.lineRangeAtOffset(paramStyledText, localPoint1.x);
		Point localPoint3 = LineUtils.lineRangeAtOffset(paramStyledText, localPoint1.y);
		int i = localPoint1.x - localPoint2.x;         //nChars from start of line to selection start
		int j = localPoint3.x + localPoint3.y - localPoint1.y;   // nChars right to end of line
		String str1 = paramStyledText.getTextRange(localPoint2.x, i);
		String str2 = paramStyledText.getTextRange(localPoint1.y, j);
		// The higher-ranked neighbour wins. For "ab|12", the left neighbour is a letter (7) and
		// the right one is a digit (6), so k is 7. The left run covers "ab" and the right run is
		// 0, so the selection grows by two characters to the left. k is 0 only when both selection
		// ends touch their line edges.
		int k = Math.max(charClass(str1, i - 1), charClass(str2, 0));
		if (k == 0) return;
		int m = countRun(str1, i - 1, -1, k);
		int n = countRun(str2, 0, 1, k);
		if ((m == 0) && (n == 0)) return;
		paramStyledText.setSelection(localPoint1.x - m, localPoint1.y + n);
	}

	private static int countRun(String paramString, int paramInt1, int paramInt2, int paramInt3) {
		int i = 0;
		int j = paramInt1;
		// Stops at either end of the string or at the first character of another class; a step of
		// -1 walks leftward from the selection start.
		while ((j >= 0) && (j < paramString.length()) && (charClass(paramString, j) == paramInt3)) {
			j += paramInt2;
			i++;
		}
		return i;
	}

	private static int charClass(String paramString, int paramInt) {
		// Positions outside the string rank 0, which never equals a requested class, so runs end
		// at line edges.
		if ((paramInt < 0) || (paramInt >= paramString.length()))
			return 0;
		char c = paramString.charAt(paramInt);
		if (Character.isLetter(c))
			return 7;
		if (Character.isDigit(c))
			return 6;
		if (c == '\'')
			return 4;
		if (c == '"')
			return 3;
		if (c == ' ')
			return 2;
		if (c == '\t')
			return 1;
		return 5;
	}
}
