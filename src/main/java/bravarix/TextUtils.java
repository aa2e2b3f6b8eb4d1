/*
 * Formats strings for log output. quote escapes a string in Java style, describe adds its length,
 * and consistsOf tests whether a string is one repeated character.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Text shown in log messages.
 */
public final class TextUtils {
  private TextUtils() {
  }

  /**
   * The text in double quotes, with line breaks, tabs and other control characters escaped.
   */
  @NotNull
  public static String quote(@Nullable String text) {
    // Null gives the bare word null without quotes, so it can't be confused with the quoted string
    // "null".
    if (text == null) {
      return "null";
    }
    StringBuilder builder = new StringBuilder("\"");
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '\n' -> builder.append("\\n");
        case '\r' -> builder.append("\\r");
        case '\t' -> builder.append("\\t");
        case '"', '\\' -> builder.append('\\').append(c);
        default -> {
          if (Character.isISOControl(c)) {
            builder.append(String.format("\\u%04x", (int) c));
          } else {
            builder.append(c);
          }
        }
      }
    }
    return builder.append('"').toString();
  }

  @NotNull
  public static String describe(@Nullable String text) {
    return text == null ? "null" : quote(text) + " (" + text.length() + " chars)";
  }

  /**
   * An empty text returns true for any character, because the loop never runs.
   */
  public static boolean consistsOf(@NotNull String text, char c) {
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) != c) {
        return false;
      }
    }
    return true;
  }
}
