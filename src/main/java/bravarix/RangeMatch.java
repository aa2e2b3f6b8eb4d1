package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A range of lines, inclusive at both ends, of a file at a commit, with the line the match centers on.
 */
public final class RangeMatch {

  @NotNull
  private final KeyedValue commitId;
  private final int start;
  private final int end;
  private final int center;

  public RangeMatch(@NotNull KeyedValue commitId, int start, int end, int center) {
    this.commitId = commitId;
    this.start = start;
    this.end = end;
    this.center = center;
  }

  @NotNull
  public KeyedValue getCommitId() {
    return commitId;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  public int getCenter() {
    return center;
  }

  @Override
  public String toString() {
    return commitId + ":" + start + "-" + end;
  }
}
