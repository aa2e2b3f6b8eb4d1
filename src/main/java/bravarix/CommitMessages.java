/*
 * Shortens commit messages for display by joining non-blank lines with a configurable separator
 * and cutting the result to a length limit. The limits, the separator and the two title-only
 * switches are read from configuration properties once, when the class is initialized, and stay
 * fixed after that. Each public method picks a limit and a title rule and forwards to
 * shortenLines, which does all the work.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.QPropDescS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.jetbrains.annotations.NotNull;

public class CommitMessages {

    public static final int shortLimit = new @QPropDescI(key = "log.commitMessage.shortLimit", min = 10, max = 100000, def = 100, desc = "The maximum length for a short commit message.") ShortCommitLimit()
            .getValue();
    private static final int mediumLimit = new @QPropDescI(key = "log.commitMessage.mediumLimit", min = 10, max = 100000, def = 4096, desc = "The maximum length for a medium-sized commit message") MediumCommitLimit()
            .getValue();
    public static final String lineFeedSymbol = new @QPropDescS(key = "log.commitMessage.lineFeedSymbol", def = " \u21b2 ", desc = "This is the character that is used when shortening a commit message to a single-line as replacement for line-ending.") LineFeedSymbolProp()
            .getValue();
    private static final boolean shortOnlyTitle = new @QPropDescB(key = "log.commitMessage.shortOnlyTitle", def = true, desc = "When reducing a commit message to a short length, stop at an empty line after non-empty lines.") ShortOnlyTitleProp()
            .getValue();
    private static final boolean mediumOnlyTitle = new @QPropDescB(key = "log.commitMessage.mediumOnlyTitle", def = false, desc = "When reducing a commit message to a medium length, stop at an empty line after non-empty lines.") MediumOnlyTitleProp()
            .getValue();

    @NotNull
    public static String shortenShort(@NotNull String text) {
        return shortenTo(text, shortLimit);
    }

    @NotNull
    public static String shortenMedium(@NotNull String text) {
        return shortenLines(text, mediumLimit, mediumOnlyTitle);
    }

    @NotNull
    public static String shortenSummary(@NotNull String text) {
        // Uses a fixed limit of 512 characters together with the short-message title rule.
        return shortenTo(text, 512);
    }

    @NotNull
    public static String shortenTo(@NotNull String text, int maxLength) {
        return shortenLines(text, maxLength, shortOnlyTitle);
    }

    private static String shortenLines(@NotNull String text, int maxLength, boolean onlyTitle) {
        // The limit must leave room for the three-character ellipsis plus at least one character
        // of text.
        Assertions.assertTrue(maxLength > 3);

        StringBuilder sb = new StringBuilder(text.length());

        BufferedReader reader = new BufferedReader(new StringReader(text));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = StringUtil.trimChars(line, "", "\t ");
                if (line.length() == 0) {
                    // Empty lines are skipped; with onlyTitle, stop at the first one after content.
                    if (sb.length() > 0) {
                        if (onlyTitle) {
                            break;
                        }
                    }
                    continue;
                }

                // Tabs inside a line become spaces, and the separator goes only between kept
                // lines, never before the first one.
                line = StringUtil.replaceAll(line, "\t", " ");
                if (sb.length() > 0) {
                    sb.append(lineFeedSymbol);
                }

                sb.append(line);
            }
        } catch (IOException e) {
            throw new ActionException("error parsing: " + text, e);
        }

        // Truncation makes the result exactly maxLength long: with maxLength 10 and a 15-character
        // join, 7 characters remain and then "...". As an example, "Fix bug\n\nDetails" gives "Fix
        // bug" when onlyTitle is set, and "Fix bug ↲ Details" with the default separator when it
        // is not.
        if (sb.length() > maxLength) {
            sb.setLength(maxLength - 3);
            sb.append("...");
        }

        return sb.toString();
    }
}
