package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Follows a line of the file from one commit of a blame result to another.
 */
final class BlameMapper2 {

  @NotNull
  private final BlameResult result;

  BlameMapper2(@NotNull BlameResult result) {
    this.result = result;
  }

  /**
   * @return the index of the same line at toCommit, or null if the line does not exist there
   */
  @Nullable
  Integer mapLine(int line, @NotNull KeyedValue fromCommit, @NotNull KeyedValue toCommit) {
    final BlameLines from = result.getLines(fromCommit);
    final BlameLines to = result.getLines(toCommit);
    if (from == null || to == null || line < 0 || line >= from.getLineCount()) {
      return null;
    }
    final LineRevision revision = from.getLine(line);
    for (int i = 0; i < to.getLineCount(); i++) {
      if (to.getLine(i) == revision) {
        return i;
      }
    }
    return null;
  }
}
