/*
 * Regex search within one line. The Matcher of the latest search stays in a field so that
 * transformReplacement can expand group references against it, so that call must follow a
 * successful findMatch.
 */
package bravarix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RegexTextFinder extends TextFinderBase {
	private final Pattern pattern;
	private Matcher matcher;

	public RegexTextFinder(@NotNull Pattern pattern_, ActionContext context_) {
		super(context_);
		this.pattern = pattern_;
	}

	@Nullable
	public Point findMatch(String text, int fromColumn, boolean backwards) {
		if (backwards) {
			// count the matches starting before fromColumn, then replay up to the last of them
			int numPriorMatches = 0;

			this.matcher = this.pattern.matcher(text);
			while (this.matcher.find()) {
				int matchStart = this.matcher.start();
				if (fromColumn >= 0 && matchStart >= fromColumn) {
					break;
				}
				++numPriorMatches;
			}

			if (numPriorMatches == 0) {
				return null;
			}

			this.matcher = this.pattern.matcher(text);
			for(int i = 0; i < numPriorMatches; ++i) {
				if (!this.matcher.find()) {
					throw new ObjectMissingException();
				}
			}

			int matchStart = this.matcher.start();
			int matchLength = this.matcher.end() - matchStart;
			return new Point(matchStart, matchLength);
		} else {
			this.matcher = this.pattern.matcher(text);
			// An empty match at the start column is rejected unless the whole line is searched, so
			// find next does not stay on an empty match at the caret; each rejection retries one
			// column later.
			boolean emptyAllowed = fromColumn < 0;

			for (int start = Math.max(fromColumn, 0); this.matcher.find(start); ++start) {
				int matchStart = this.matcher.start();
				int matchEnd = this.matcher.end();
				int matchLength = matchEnd - matchStart;
				if (matchStart > start || matchLength > 0 || emptyAllowed) {
					return new Point(matchStart, matchLength);
				}
				// For example, "x*" on "ab" from column 1 yields empty matches at 1 and 2; both
				// are rejected, and the loop stops at the line end and returns null.
				if (start == text.length()) {
					break;
				}
			}

			return null;
		}

	}

	@NotNull
	public String transformReplacement(@NotNull String replacement) {
		int start = this.matcher.start();
		StringBuffer tempBuffer = new StringBuffer();
		this.matcher.appendReplacement(tempBuffer, replacement);
		// appendReplacement also copies the text before the match; drop it
		String replacementText = tempBuffer.toString();
		// Each search starts from a fresh or reset matcher, so the copied prefix is the line up to
		// the match. For "foo bar" with a match at 4 and replacement "[$0]", the buffer holds "foo
		// [bar]" and the result is "[bar]".
		String result = replacementText.substring(start);
		return result;
	}
}
