package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lines of the origin commit's file as the origin view shows them, with the match chosen for them.
 */
public final class OriginLinesView {

  @NotNull
  private final BlameCommit commit;
  @NotNull
  private final FileContentsHolder contents;
  @NotNull
  private final List<DiffEntry2> lines;
  @Nullable
  private LinesMatch match;

  public OriginLinesView(@NotNull BlameCommit commit, @NotNull FileContentsHolder contents, @NotNull List<DiffEntry2> lines) {
    this.commit = commit;
    this.contents = contents;
    this.lines = lines;
  }

  @NotNull
  public BlameCommit getCommit() {
    return commit;
  }

  @NotNull
  public List<DiffEntry2> getLines() {
    return lines;
  }

  @Nullable
  public LinesMatch getMatch() {
    return match;
  }

  public void setMatch(@Nullable LinesMatch match) {
    this.match = match;
  }
}
