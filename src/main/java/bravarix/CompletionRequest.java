package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The input a completion is computed for: the field's text, the caret and the selection start.
 */
public final class CompletionRequest {
  @NotNull public final String text;
  public final int caret;
  public final int selectionStart;

  public CompletionRequest(@NotNull String text, int caret, int selectionStart) {
    this.text = text;
    this.caret = caret;
    this.selectionStart = selectionStart;
  }
}
