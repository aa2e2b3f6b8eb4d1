/*
 * One survey question: the key read from question.<n>.key and the text shown beside its check box.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class SurveyQuestion {
  private final String key;
  private final String text;

  public SurveyQuestion(@NotNull String key, @NotNull String text) {
    this.key = key;
    this.text = text;
  }

  @NotNull
  public String getKey() {
    return key;
  }

  @NotNull
  public String getText() {
    return text;
  }
}
