package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A possible origin of the selected lines: a changed file of the origin commit and how the lines match it.
 */
public final class OriginCandidate {

  @NotNull
  private final BlameData file;
  @Nullable
  private final BlameHunk match;

  public OriginCandidate(@NotNull BlameData file, @Nullable BlameHunk match) {
    this.file = file;
    this.match = match;
  }

  @NotNull
  public BlameData getFile() {
    return file;
  }

  @Nullable
  public BlameHunk getMatch() {
    return match;
  }

  @Override
  public String toString() {
    return file + " " + match;
  }
}
