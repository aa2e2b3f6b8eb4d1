package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The proposals of a completion, the one to preselect, and the caret and selection of the request.
 */
public final class CompletionResult {
  @NotNull public final List<? extends TextItem> items;
  @Nullable public final TextItem selectedItem;
  public final int caret;
  public final int selectionStart;
  public final int selectionEnd;

  public CompletionResult(@NotNull List<? extends TextItem> items, @Nullable TextItem selectedItem, int caret, int selectionStart, int selectionEnd) {
    this.items = items;
    this.selectedItem = selectedItem;
    this.caret = caret;
    this.selectionStart = selectionStart;
    this.selectionEnd = selectionEnd;
  }
}
