/*
 * Finds a literal substring within one line. Without case sensitivity, the needle (once, in the
 * constructor) and each searched line are lowercased with Locale.ROOT. Replacements are used
 * verbatim.
 */
package bravarix;

import java.util.Locale;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlainTextFinder extends TextFinderBase {
	private final String needle;
	private final boolean caseSensitive;

	public PlainTextFinder(String needle_, boolean caseSensitive_, ActionContext context_) {
		super(context_);
		this.needle = normalizeCase(needle_, caseSensitive_);
		this.caseSensitive = caseSensitive_;
	}

	@Nullable
	public Point findMatch(String text, int fromColumn, boolean searchBackward) {
		text = normalizeCase(text, this.caseSensitive);
		// A negative fromColumn searches the whole line. Otherwise a backward search starts at
		// fromColumn - 1, so a match beginning at the caret is skipped: in "abcabc" with needle
		// "abc" and fromColumn 3, it returns the match at 0.
		boolean searchAnywhere = (fromColumn < 0);
		int result;

		if (searchAnywhere) {
			result = searchBackward ? text.lastIndexOf(this.needle) : text.indexOf(this.needle);
		} else if (searchBackward) {
			if (fromColumn == 0) {
				return null;
			}
			result = text.lastIndexOf(this.needle, fromColumn - 1);
		} else {
			result = text.indexOf(this.needle, fromColumn);
		}

		if (result < 0) {
			return null;
		}

		// The Point holds the start column and the match length, not an end column.
		return new Point(result, this.needle.length());
	}

	@NotNull
	public String transformReplacement(@NotNull String replacement) {
		return (String)replacement;
	}

	private String normalizeCase(String text, boolean caseSensitive) {
		if (caseSensitive) {
			return text;
		} else {
			return text.toLowerCase(Locale.ROOT);
		}
	}
}
