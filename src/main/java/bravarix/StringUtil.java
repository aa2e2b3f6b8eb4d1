/*
 * Static helpers for padding, trimming, range-tolerant substrings, splitting into tokens and
 * lines, text replacement, hex formatting, percent-encoding and simple string checks. The String
 * versions of padEnd and padAt copy the input into a builder and delegate to the builder padAt.
 * Every hex method ends in appendHexCase. urlEncode feeds UTF-8 bytes to percentEncode, which uses
 * isUrlSafe and appendHex. trim delegates to trimChars, and initials relies on splitKeepDelims.
 * The only state is the constant lowercase digit table.
 */
package bravarix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StringUtil
{
    /**
     * Lowercase digit table used by appendHexCase when uppercase is false.
     */
    private static final String LOWER_HEX_DIGITS = "0123456789ABCDEF".toLowerCase();
    private final static Logger LOG = LoggerFactory.getLogger("q.core.encoding");

    @NotNull
    public static String padEnd(@NotNull String one, int length, final char pad)
    {
        // Equal length skips the builder copy; longer strings also come back unchanged, because
        // padAt only ever adds characters.
        if (one.length() == length)
        {
            return one;
        }
        StringBuilder sb = new StringBuilder(length);
        sb.append(one);
        return padEnd(sb, length, pad).toString();
    }

    @NotNull
    public static String padAt(@NotNull String one, int length, int index, final char pad)
    {
        if (one.length() == length)
        {
            return one;
        }
        StringBuilder sb = new StringBuilder(length);
        sb.append(one);
        return padAt(sb, length, index, pad).toString();
    }

    @NotNull
    public static StringBuilder padEnd(@NotNull StringBuilder sb, int length, final char pad)
    {
        return padAt(sb, length, -1, pad);
    }

    @NotNull
    public static StringBuilder padAt(@NotNull StringBuilder sb, int length, int index, final char pad)
    {
        // Pads until the length reaches the target and never truncates. Example: padAt("12", 4, 0,
        // '0') gives "0012".
        sb.ensureCapacity(length);
        // Only an index inside the current content inserts there. Negative indexes, and indexes at
        // or past the end (padEnd passes -1), append instead.
        if (index >= 0 && index < sb.length())
        {
            while (sb.length() < length)
            {
                sb.insert(index, pad);
            }
        }
        else
        {
            while (sb.length() < length)
            {
                sb.append(pad);
            }
        }
        return sb;
    }

    @Nullable
    public static String trim(@Nullable String in, @Nullable String delim, boolean left, boolean right)
    {
        if (in == null || delim == null)
        {
            return in;
        }
        // An empty set disables trimming on that side, because trimChars skips its loop when the
        // set is empty.
        String lc = left ? delim : "";
        String rc = right ? delim : "";
        return trimChars(in, lc, rc);
    }

    /**
     * Both sets are treated as sets of single characters, not as substrings. Example:
     * trimChars("xxaxx", "x", "") gives "axx".
     */
    @NotNull
    public static String trimChars(@NotNull String s, @NotNull String lc, @NotNull String rc)
    {
        final int length = s.length();
        int left = 0;
        if (lc.length() > 0)
        {
            while (left < length && containsChar(lc, s.charAt(left)))
            {
                ++left;
            }
        }
        int right = length - 1;
        if (rc.length() > 0)
        {
            // The right scan stops at left, so if every character is trimmed, substring(left,
            // left) returns "" instead of throwing.
            while (right >= left && containsChar(rc, s.charAt(right)))
            {
                --right;
            }
        }
        String result = s.substring(left, right + 1);
        return result;
    }

    @NotNull
    public static String substringPadded(@NotNull String one, int start, int end)
    {
        // like substring but extends the string with whitespace characters when out of range
        if (end < start)
        {
            throw new IllegalArgumentException("endIndex < startIndex (" + end + "<" + start + ")");
        }
        if (start == end)
        {
            return "";
        }
        // In-range requests take the plain substring path; otherwise each position is filled one
        // by one.
        if (start >= 0 && start < one.length() && end < one.length())
        {
            // fall back to regular substring
            final String result = one.substring(start, end);
            return result;
        }
        final int count = end - start;
        final char chars[] = new char[count];
        // Positions before 0 or past the end become spaces. Example: substringPadded("ab", -1, 3)
        // gives " ab ".
        for (int i = 0; i < count; i++)
        {
            if (start < 0)
            {
                chars[i] = ' ';
            }
            else if (start >= one.length())
            {
                chars[i] = ' ';
            }
            else
            {
                chars[i] = one.charAt(start);
            }
            start++;
        }
        return new String(chars);
    }

    @NotNull
    public static String safeSubstring(@NotNull String one, int start, int end)
    {
        // Requests that lie entirely outside the string give "". Otherwise both ends are clamped:
        // safeSubstring("abc", -2, 10) gives "abc".
        if (end < start || end < 0 || start >= one.length())
        {
            return "";
        }
        start = start < 0 ? 0 : start;
        end = end >= one.length() ? one.length() : end;
        final String result = one.substring(start, end);
        return result;
    }

    @Nullable
    public static String trimToNull(@Nullable String str)
    {
        if (str == null)
        {
            return null;
        }
        // trim never returns null, so the string is blank exactly when the trimmed length is zero.
        str = nullToEmpty(str.trim());
        return str.length() == 0? null : str;
    }

    @NotNull
    public static String trimToEmpty(@Nullable String str)
    {
        if (str == null)
        {
            return "";
        }
        str = nullToEmpty(str.trim());
        return str.length() == 0? "" : str;
    }

    public static boolean isBlank(@Nullable String str)
    {
        return (trimToNull(str) == null);
    }

    @NotNull
    public static Iterable tokens(@NotNull String str, @NotNull String delimiters)
    {

        final StringTokenizer st = new StringTokenizer(str, delimiters);

        // The Iterable wraps one tokenizer created up front, so every iterator shares it and
        // tokens consumed by one are gone for the next.
        return () -> new TokenIterator(st);
    }

    @NotNull
    public static List splitKeepDelims(@NotNull String phrase, @NotNull String delimiters, final boolean keepDelims)
    {
        final List result = new ArrayList();
        // Asking the tokenizer to return delimiters is what allows empty fields between adjacent
        // delimiters to be detected.
        final StringTokenizer tokens = new StringTokenizer(phrase, delimiters, true);
        // Only true before the first token, so a leading delimiter yields a leading "".
        boolean prevWasEmpty = true;
        boolean prevWasDelim = false;
        while (tokens.hasMoreTokens())
        {
            final String phrasePart = tokens.nextToken();
            // With returnDelims set, a delimiter always comes back as a one-character token, which
            // is how this test tells it apart from text.
            if (phrasePart.length() == 1 && containsChar(delimiters, phrasePart.charAt(0)))
            {
                if (prevWasEmpty)
                {
                    result.add(""); // add preceding empty string
                }
                if (!keepDelims)
                {
                    // Without delimiters, a second delimiter in a row marks an empty field.
                    // Example: "a,,b" with "," gives [a, "", b], while with keepDelims it gives
                    // [a, ",", ",", b].
                    if (prevWasDelim)
                    {
                        result.add(""); // add empty string on next position
                    }
                }
                else
                {
                    result.add(phrasePart);
                }
                prevWasEmpty = false;
                prevWasDelim = true;
            }
            else
            {
                result.add(phrasePart);
                prevWasEmpty = false;
                prevWasDelim = false;
            }
        }
        // A trailing delimiter adds a final "", even when delimiters are kept. Example: "a," gives
        // [a, ","] plus "".
        if (prevWasDelim)
        {
            result.add(""); // add empty string on next position
        }

        return result;
    }

    @Nullable
    public static String internOrNull(@Nullable String one)
    {
        return one != null? one.intern() : null;
    }

    @NotNull
    public static String truncate(@NotNull String one, final int max)
    {
        // When the length equals max, substring(0, max) returns the same content.
        if (one.length() < max)
        {
            return one;
        }
        return one.substring(0, max);
    }

    @NotNull
    public static String nullToEmpty(@Nullable String one)
    {
        return one != null? one : "";
    }

    @Nullable
    public static String emptyToNull(@Nullable String str)
    {
        return isEmpty(str)? null : str;
    }

    @NotNull
    public static String replaceAll(@NotNull String textIn, @NotNull String from, @NotNull String to)
    {
        // Identical from and to return the input itself, with no rebuild.
        if (Objects.equals(from, to))
        {
            return textIn;
        }
        // The capacity is only a sizing guess that allows the text to grow a little.
        final StringBuilder sb = new StringBuilder(textIn.length() * 5 / 4);
        int startSearchAt = 0;
        while (true)
        {
            final int foundAt = textIn.indexOf(from, startSearchAt);
            if (foundAt < 0)
            {
                sb.append(textIn, startSearchAt, textIn.length());
                return sb.toString();
            }
            sb.append(textIn, startSearchAt, foundAt);
            sb.append(to);
            // Searching resumes after the match, so inserted text is never rescanned in this pass.
            startSearchAt = foundAt + from.length();
        }
    }

    @NotNull
    public static String replaceRepeatedly(@NotNull String text, @NotNull String from, @NotNull String to)
    {
        // Repeats whole passes until nothing changes. Example: "aaa" with "aa" to "a" gives "aa",
        // then "a", then "a" again, which stops the loop.
        while (true)
        {
            final String newText = replaceAll(text, from, to);
            if (Objects.equals(text, newText))
            {
                return text;
            }
            text = newText;
        }
    }

    public static boolean consistsOf(@NotNull String str, char ch)
    {
        final int len = str.length();
        // The empty string consists of no characters, so it counts as false, not true.
        if (len == 0)
        {
            return false;
        }
        for (int idx = len; idx-- > 0; )
        {
            if (str.charAt(idx) != ch)
            {
                return false;
            }
        }
        return true;
    }

    public static boolean containsChar(@NotNull String str, char ch)
    {
        return str.indexOf(ch) >= 0;
    }

    public static boolean containsChar(@NotNull StringBuilder str, char ch)
    {
        for (int idx = str.length(); idx-- > 0; )
        {
            if (str.charAt(idx) == ch)
            {
                return true;
            }
        }
        return false;
    }

    public static boolean containsSubstring(@NotNull String str, @NotNull String substring)
    {
        return str.indexOf(substring) >= 0;
    }

    @NotNull
    public static String toHex(final long num, final int numDigits)
    {
        final StringBuilder builder = new StringBuilder(numDigits);
        appendHex(num, numDigits, builder);
        return builder.toString();
    }

    public static void appendHex(final long num, final int numDigits, @NotNull StringBuilder builder)
    {
        appendHexCase(num, numDigits, true, builder);
    }

    public static void appendHexCase(final long num, final int numDigits, final boolean uppercase, @NotNull StringBuilder builder)
    {
        // digits are inserted at the original end, least significant first
        final String digits = uppercase ? "0123456789ABCDEF" : LOWER_HEX_DIGITS;
        long n = num;
        // Digits are inserted at this fixed position, so each more significant digit lands before
        // the previous ones and text already in the builder stays in front.
        int pos = builder.length();
        for (int i = 0; i < numDigits; i++)
        {
            final int digit = (int) (n & 0x0FL);
            // The arithmetic shift copies the sign bit, so negative numbers fill with 'F'. A byte
            // -1, widened to long, prints "FF" with 2 digits.
            n = n >> 4;
            builder.insert(pos, digits.charAt(digit));
        }
    }

    @NotNull
    public static String joinHex(byte[] bytes, boolean upper, String delim)
    {
        if (bytes.length == 0)
        {
            return "";
        }
        // The capacity is two digits per byte plus a delimiter between each neighbouring pair.
        // Example: {0x0A, -1}, upper, ":" gives "0A:FF".
        StringBuilder res = new StringBuilder(bytes.length * 2 + delim.length() * (bytes.length - 1));
        for (int i = 0; i < bytes.length; i++)
        {
            if (i > 0)
            {
                res.append(delim);
            }
            appendHexCase(bytes[i], 2, upper, res);
        }
        return res.toString();
    }

    /**
     * Reads the stream to its end and appends each byte as two uppercase hex digits, separated by
     * single spaces. Nothing is added for an empty stream.
     */
    public static StringBuilder appendStreamHex(InputStream is, StringBuilder sb) throws IOException
    {
        boolean notFirst = false;
        while (true)
        {
            int b = is.read();
            if (b == -1)
            {
                break;
            }
            if (notFirst)
            {
                sb.append(" ");
            }
            appendHex(b, 2, sb);
            notFirst = true;
        }
        return sb;
    }

    public static StringBuilder appendBytesHex(byte[] bytes, StringBuilder sb)
    {
        try
        {
            return appendStreamHex(new ByteArrayInputStream(bytes), sb);
        }
        catch (IOException e)
        {
            // The in-memory stream is not expected to throw, so a checked IOException is rewrapped
            // unchecked.
            throw new ActionException(e);
        }
    }

    public static int countChar(@NotNull CharSequence data, final char ch)
    {
        int counter = 0;
        for (int idx = data.length(); idx-- > 0; )
        {
            if (data.charAt(idx) == ch)
            {
                ++counter;
            }
        }
        return counter;
    }

    @NotNull
    public static String capitalize(@NotNull String line)
    {
        // Requires at least one character; an empty line makes charAt(0) throw
        // StringIndexOutOfBoundsException.
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }

    public static boolean isEmpty(@Nullable String str)
    {
        return str == null || str.length() == 0;
    }

    @NotNull
    public static String urlEncode(@NotNull String text)
    {
        byte[] bytes;
        try
        {
            // Encodes as UTF-8 first, so non-ASCII characters become several percent-escaped
            // bytes.
            bytes = text.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new ActionException(e);
        }
        return percentEncode(bytes);
    }

    @NotNull
    public static String percentEncode(byte[] data)
    {
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data)
        {
            // Each unsafe byte becomes '%' plus two uppercase hex digits, appendHex keeping only
            // the low byte. Example: a space (32) gives "%20".
            if (!isUrlSafe(b))
            {
                sb.append('%');
                appendHex(b, 2, sb);
            }
            else
            {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    public static List splitLines(String str, boolean keepEols)
    {
        List result = new ArrayList();
        boolean prevWasEol = false;
        // Index where the line now being collected began. It is advanced past each end-of-line
        // character.
        int knownLineStart = 0;
        for (int i = 0; i < str.length(); i++)
        {
            char ch = str.charAt(i);
            if (ch == '\r')
            {
                // A second '\r' in a row ends an empty line, and prevWasEol stays true for the
                // next character.
                if (prevWasEol)
                {
                    if (keepEols)
                    {
                        result.add("\r");
                    }
                    result.add(""); // mac case
                    knownLineStart = i + 1;
                }
                else
                {
                    result.add(str.substring(knownLineStart, i));
                    prevWasEol = true;
                    knownLineStart = i + 1;
                }
            }
            else if (ch == '\n')
            {
                // '\r' then '\n' form one break, and the line was already added at the '\r'.
                // Example: "a\r\nb" gives [a, b], or [a, "\r\n", b] when keepEols is true.
                if (prevWasEol)
                {
                    if (keepEols)
                    {
                        result.add("\r\n");
                    }
                    prevWasEol = false;
                    knownLineStart = i + 1;
                }
                else
                {
                    result.add(str.substring(knownLineStart, i));
                    prevWasEol = false;
                    if (keepEols)
                    {
                        result.add("\n"); // unix case
                    }
                    knownLineStart = i + 1;
                }
            }
            else
            {
                // A lone '\r' followed by text is only recognised here, one character late, when
                // the kept terminator is emitted.
                if (prevWasEol)
                {
                    if (keepEols)
                    {
                        result.add("\r"); // mac case
                    }
                    knownLineStart = i;
                    prevWasEol = false;
                }
            }
        }
        if (prevWasEol && keepEols)
        {
            result.add("\r"); // mac case
        }
        // The tail is always added, so "a\n" gives [a, ""] and "" gives [""].
        result.add(str.substring(knownLineStart));
        return result;
    }

    public static String normalizeNewlines(@NotNull final String text)
    {
        // "\r\n" must be replaced first; otherwise it would become two newlines.
        return text.replace("\r\n", "\n")
                .replace("\r", "\n");
    }

    public static boolean startsWithIgnoreCase(String str, String prefix, boolean ignoreCase)
    {
        if (ignoreCase)
        {
            String sLC = str.toLowerCase(Locale.US);
            String suffixLC = prefix.toLowerCase(Locale.US);
            // Lowercasing can change the length of some strings. The lowered copies are used only
            // when both lengths are unchanged, and otherwise the original case is compared.
            if (sLC.length() == str.length() && suffixLC.length() == prefix.length())
            {
                str = sLC;
                prefix = suffixLC;
            }
        }
        return str.startsWith(prefix);
    }

    /**
     * Compares abbr with the start of word. An uppercase abbreviation character must match
     * exactly, and a lowercase one matches either case. Example: "ab" matches "ABc".
     */
    public static boolean matchesAbbreviation(final String abbr, final String word)
    {
        if (word.length() < abbr.length())
        {
            return false;
        }
        for (int idx = 0, length = abbr.length(); idx < length; idx++)
        {
            char abbrChar = abbr.charAt(idx);
            char wordChar = word.charAt(idx);
            if (Character.isUpperCase(abbrChar))
            {
                if (wordChar != abbrChar)
                {
                    return false;
                }
            }
            else
            {
                if (abbrChar != Character.toLowerCase(wordChar))
                {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isHighSurrogateAt(String foo, int idx)
    {
        return Character.isHighSurrogate(foo.charAt(idx));
    }

    public static String stripSurrounding(String s, char chr)
    {
        int len = s.length();
        // Requires at least two characters, so a single chr is returned as is. Example: "'x'" with
        // '\'' gives "x", and "''" gives "".
        if (len > 1)
        {
            char start = s.charAt(0);
            char end = s.charAt(len - 1);
            if (start == chr && end == chr)
            {
                return s.substring(1, len - 1);
            }
        }
        return s;
    }

    public static int visualWidth(String text, int tabSize)
    {
        // Tab sizes below 1 are raised to 1, which avoids a modulo by zero.
        tabSize = Math.max(tabSize, 1);
        int width = 0;
        for (int idx = 0; idx < text.length(); idx++)
        {
            char c = text.charAt(idx);
            if (c == '\t')
            {
                // A tab moves to the next multiple of tabSize. Example: "ab\t" with size 4 gives 2
                // + 2 = 4.
                width += tabSize - width % tabSize;
            }
            else
            {
                width++;
            }
        }
        return width;
    }

    public static String initials(String text)
    {
        StringBuilder sb = new StringBuilder();
        // Splitting on space, dot and hyphen without delimiters yields the words. Example:
        // "red-green blue" gives "rgb".
        List parts = splitKeepDelims(text, " .-", false);
        // Empty entries are passed to removeAll before charAt(0) reads each part's first
        // character.
        CollectionUtil.removeAll(parts, "");
        CollectionUtil.removeAll(parts, ".");
        CollectionUtil.removeAll(parts, "-");
        if (sb.length() == 0)
        {
            for (Object part1 : parts)
            {
                String part = (String) part1;
                sb.append(part.charAt(0));
            }
        }
        return sb.toString();
    }

    public static boolean isValidEmail(@Nullable String src)
    {
        if (src == null)
        {
            return false;
        }
        int spacePos = src.indexOf(' ');
        if (spacePos >= 0)
        {
            return false;
        }
        int firstAt = src.indexOf('@');
        int lastAt = src.lastIndexOf('@');
        // Exactly one '@' is allowed, and it must be neither the first nor the last character.
        if (firstAt != lastAt || firstAt < 1 || lastAt >= src.length() - 1)
        {
            return false;
        }
        // The first dot after '@' must come at least two characters after it, and the last dot
        // must leave at least two characters after it.
        int firstDot = src.indexOf('.', firstAt);
        int lastDot = src.lastIndexOf('.');
        if (firstDot <= firstAt + 1 || lastDot >= src.length() - 2 ||
                lastDot <= firstDot + 1 && lastDot != firstDot)
        {
            return false;
        }
        if (src.indexOf('<') >= 0 || src.indexOf('>') >= 0)
        {
            return false;
        }
        if (src.indexOf('/') >= 0 || src.indexOf('\\') >= 0)
        {
            return false;
        }
        if (src.indexOf('"') >= 0 || src.indexOf('\'') >= 0)
        {
            return false;
        }
        return true;
    }

    private static boolean isUrlSafe(byte b)
    {
        // Bytes are compared by numeric value. Space, control bytes and negative bytes (non-ASCII
        // in UTF-8) fall in this range and are escaped.
        if (b <= 32 || b >= 127)
        {
            return false;
        }
        if (b >= 38 && b <= 58)
        {
            return true;
        }
        if (b == '!' || b == '$' || b == '=' || b == '_' || b == '~')
        {
            return true;
        }
        if (b >= 64 && b <= 90 || b >= 97 && b <= 122)
        {
            return true;
        }
        return false;
    }
}
