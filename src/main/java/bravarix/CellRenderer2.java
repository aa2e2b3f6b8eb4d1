/*
 * Builds styled text through style setters and appends; getLength gives the length of the text so
 * far.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CellRenderer2 {

  void setBold(boolean bold);

  void setItalic(boolean italic);

  void setUnderline(boolean underline);

  void setMonospace(boolean monospace);

  void setStyle(@Nullable ColorValue color);

  void append(@Nullable String str);

  void appendNewlines(int numberOfNewlines);

  void appendBoldText(@NotNull String str);

  void appendLinked(@NotNull String str, @NotNull String link);

  void appendStyled(@NotNull String str, @NotNull ColorValue color);

  int getLength();

  void addBullet(Boolean colorForBullet);

  /**
   * Monospace is turned off afterwards even if it was on before the call.
   */
  default void appendCode(@NotNull String str) {
    setMonospace(true);
    append(str);
    setMonospace(false);
  }
}
