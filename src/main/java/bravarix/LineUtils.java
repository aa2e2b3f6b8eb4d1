/*
 * Line helpers over a StyledText that describe a line as a Point: x is the offset of the line
 * start and y is the line length from getLine, which excludes the delimiter.
 */
package bravarix;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

public final class LineUtils {
	public static Point currentLineRange(StyledText paramStyledText) {
		int i = paramStyledText.getLineAtOffset(paramStyledText.getCaretOffset());
		int j = paramStyledText.getOffsetAtLine(i);
		String str = paramStyledText.getLine(i);
		return new Point(j, str.length());
	}

	public static Point lineRange(StyledText paramStyledText, int paramInt) {
		int i = paramStyledText.getOffsetAtLine(paramInt);
		String str = paramStyledText.getLine(paramInt);
		return new Point(i, str.length());
	}

	public static Point lineRangeAtOffset(StyledText paramStyledText, int paramInt) {
		// Resolves the line that contains the offset, then reuses lineRange.
		return lineRange(paramStyledText, paramStyledText.getLineAtOffset(paramInt));
	}

	public static void selectCurrentLine(StyledText paramStyledText) {
		Point localPoint = currentLineRange(paramStyledText);
		// setSelectionRange takes a start and a length, so the whole line is selected without its
		// delimiter.
		paramStyledText.setSelectionRange(localPoint.x, localPoint.y);
	}

	public static int getCaretLineIndex(StyledText paramStyledText) {
		return paramStyledText.getLineAtOffset(paramStyledText.getCaretOffset());
	}

	public static boolean isIndentChar(char paramChar) {
		return (paramChar == ' ') || (paramChar == '\t');
	}
}
