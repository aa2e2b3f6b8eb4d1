package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a range of the blamed file (from) matches a range of an origin commit's file (to).
 */
public final class BlameHunk {

  @NotNull
  private final LinesMatchType type;
  @NotNull
  private final RangeMatch fromRange;
  @NotNull
  private final RangeMatch toRange;
  @Nullable
  private final Double similarity;
  private final boolean insertion;

  public BlameHunk(@NotNull LinesMatchType type, @NotNull RangeMatch fromRange, @NotNull RangeMatch toRange, @Nullable Double similarity, boolean insertion) {
    this.type = type;
    this.fromRange = fromRange;
    this.toRange = toRange;
    this.similarity = similarity;
    this.insertion = insertion;
  }

  @NotNull
  public LinesMatchType getType() {
    return type;
  }

  @NotNull
  public RangeMatch getFromRange() {
    return fromRange;
  }

  @NotNull
  public RangeMatch getToRange() {
    return toRange;
  }

  @Nullable
  public Double getSimilarity() {
    return similarity;
  }

  /**
   * @return whether the lines were inserted, so the to range is the gap after its start line
   */
  public boolean isInsertion() {
    return insertion;
  }

  @Override
  public String toString() {
    return type + " " + fromRange + " -> " + toRange + (similarity != null ? " (" + similarity + ")" : "");
  }
}
