package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A line of the line history that a link points at: the line, the lines of its commit and its
 * blame row.
 */
public final class BlameLineItem {

  @NotNull
  private final LineRevision revision;
  @NotNull
  private final BlameLines lookup;
  @NotNull
  private final BlameInfo blameInfo;

  public BlameLineItem(@NotNull LineRevision revision, @NotNull BlameLines lookup, @NotNull BlameInfo blameInfo) {
    this.revision = revision;
    this.lookup = lookup;
    this.blameInfo = blameInfo;
  }

  @NotNull
  public LineRevision getRevision() {
    return revision;
  }

  @NotNull
  public BlameLines getLookup() {
    return lookup;
  }

  @NotNull
  public BlameInfo getBlameInfo() {
    return blameInfo;
  }
}
