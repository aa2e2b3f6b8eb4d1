/*
 * Turns markup into a StyledTextBuilder in one left-to-right pass. Each style tag ends the pending
 * range at the current text length and starts a new one, so styled ranges never overlap. Links and
 * bracket links add data ranges, br and li add newlines and paragraph starts with a running line
 * count, and the four entities are decoded. Any other character, including the '<' of an unknown
 * tag, is copied as it is.
 */
package com.miratra.io;

import org.jetbrains.annotations.NotNull;

/**
 * Parses the small HTML subset of the program's texts: &lt;b&gt;, &lt;i&gt;, &lt;u&gt;,
 * &lt;code&gt; (alternate font), &lt;a href="..."&gt;, &lt;br&gt;, &lt;li&gt; (a bulleted
 * paragraph), links written {@code [id text]} (shows text, carries id) and the entities &amp;lt;
 * &amp;gt; &amp;amp; &amp;quot;. Unknown tags are kept as text.
 */
public class TextParser {

  @NotNull
  public StyledTextBuilder parse(@NotNull String markup) {
    StyledTextBuilder result = new StyledTextBuilder();
    StringBuilder out = result.text();
    // Counters rather than flags, so in <b><b>x</b>y</b> the y stays bold; Math.max below keeps a
    // stray closing tag from driving a counter negative.
    int bold = 0, italic = 0, underline = 0, code = 0;
    int styleStart = 0;
    // href stays null while no link is open, which is also what allows bracket links.
    int linkStart = -1;
    String href = null;
    // Counts the newlines written to out, so each paragraph start gets the line it begins on.
    int line = 0;
    int i = 0;
    while (i < markup.length()) {
      char c = markup.charAt(i);
      int close = c == '<' ? markup.indexOf('>', i) : -1;
      if (close > 0) {
        String tag = markup.substring(i + 1, close).trim();
        // The lowercased first word of the tag, so <A HREF="x"> and <a href="x"> both give "a",
        // and a leading "/" marks a closing tag.
        String name = tag.toLowerCase().split("\\s", 2)[0];
        boolean end = name.startsWith("/");
        String plain = end ? name.substring(1) : name;
        int delta = end ? -1 : 1;
        if (plain.equals("b") || plain.equals("i") || plain.equals("u") || plain.equals("code")) {
          // Flushes the range styled as the counters stood before this tag.
          result.addRange(styleStart, out.length(), bold > 0, italic > 0, underline > 0, code > 0);
          styleStart = out.length();
          if (plain.equals("b")) bold = Math.max(0, bold + delta);
          else if (plain.equals("i")) italic = Math.max(0, italic + delta);
          else if (plain.equals("u")) underline = Math.max(0, underline + delta);
          else code = Math.max(0, code + delta);
          i = close + 1;
          continue;
        }
        if (plain.equals("a")) {
          if (end) {
            if (href != null) {
              result.addDataRange(linkStart, out.length(), href);
            }
            href = null;
          } else {
            // href is the text between the tag's first two double quotes, unescaped; with fewer
            // than two quotes it stays null and the closing tag adds no range.
            int q = tag.indexOf('"');
            int q2 = q >= 0 ? tag.indexOf('"', q + 1) : -1;
            href = q2 > q ? unescape(tag.substring(q + 1, q2)) : null;
            linkStart = out.length();
          }
          i = close + 1;
          continue;
        }
        if (!end && (plain.equals("br") || plain.equals("br/") || plain.equals("li"))) {
          // <li> first ends the current line unless the text is empty or already ends in a
          // newline, then marks a paragraph at that offset; <br> always appends a newline.
          if (plain.equals("li") && out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
            out.append('\n');
            line++;
          }
          if (plain.equals("li")) {
            result.beginParagraph(out.length(), line);
          } else {
            out.append('\n');
            line++;
          }
          i = close + 1;
          continue;
        }
        // A closing </li> is swallowed; other closing tags such as </br> fall through and are
        // copied as text.
        if (end && plain.equals("li")) {
          i = close + 1;
          continue;
        }
      }
      // "[42 Open file]" appends "Open file" as a data range carrying "42"; "[x]" has no space
      // before the ']' and is copied as text.
      int bracket = c == '[' && href == null ? markup.indexOf(']', i) : -1;
      int space = bracket > 0 ? markup.indexOf(' ', i) : -1;
      if (space > i + 1 && space < bracket) {
        int start = out.length();
        out.append(markup, space + 1, bracket);
        result.addDataRange(start, out.length(), markup.substring(i + 1, space));
        i = bracket + 1;
        continue;
      }
      if (c == '&') {
        int semi = markup.indexOf(';', i);
        // Only the four named entities are decoded; "&nbsp;" or an '&' with no ';' after it is
        // copied character by character.
        String entity = semi > i ? markup.substring(i, semi + 1) : "";
        String value = entity.equals("&lt;") ? "<" : entity.equals("&gt;") ? ">" : entity.equals("&amp;") ? "&" : entity.equals("&quot;") ? "\"" : null;
        if (value != null) {
          out.append(value);
          i = semi + 1;
          continue;
        }
      }
      if (c == '\n') {
        line++;
      }
      out.append(c);
      i++;
    }
    // Closes the last range, so tags left open at the end still style the text up to the end.
    result.addRange(styleStart, out.length(), bold > 0, italic > 0, underline > 0, code > 0);
    return result;
  }

  /**
   * &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
   */
  private static String unescape(String s) {
    return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
  }
}
