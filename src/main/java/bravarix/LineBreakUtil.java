package bravarix;

/**
 * Utility class providing methods to deal with line breaks.
 *
 */
public class LineBreakUtil {
  /**
   * Return <code>s</code> without any line breaks at the end.
   * @return <code>s</code> without any line breaks at the end
   */
  public static String stripTrailingLineBreaks(String s) {
    int sLength = s.length();
    while (sLength > 0) {
      final char c = s.charAt(sLength - 1);
      if (isLineBreak(c)) {
        sLength--;
      } else {
        break;
      }
    }
    if (sLength >= s.length()) {
      return s;
    }
    s = s.substring(0, sLength);
    return s;
  }

  /**
   * Return pure line break characters at the end of <code>s</code>.
   * @return line break characters at the end of <code>s</code>
   */
  public static String getTrailingLineBreaks(final String s) {
    int i = s.length();
    while (i > 0) {
      final char c = s.charAt(i - 1);
      if (isLineBreak(c)) {
        i--;
      } else {
        break;
      }
    }
    if (i >= s.length()) {
      return "";
    }
    return s.substring(i);
  }

  /**
   * Returns true if char is '\r' or '\n', false otherwise.
   * @return true if char is '\r' or '\n', false otherwise
   */
  public static boolean isLineBreak(final char c) {
    return c == '\r' || c == '\n';
  }

  /**
   * Returns <code>true</code> if the <code>text</code> has a valid line break
   * at the end,
   * @return <code>true</code> if the text has a valid line break at the end
   */
  public static boolean endsWithLineBreak(final String text) {
    return text.endsWith("\n") || text.endsWith("\r\n") || text.endsWith("\r");
  }
}
