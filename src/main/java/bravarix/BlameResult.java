package bravarix;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The blame of a file across its log: the attributed lines of every commit that was processed.
 */
public final class BlameResult {

  private final boolean followRenames;
  private final boolean trackMoves;
  @NotNull
  private final Charset charset;
  @NotNull
  private final BlameRequest request;
  private final Map<KeyedValue, BlameLines> records = new LinkedHashMap<>();
  private final List<BlameLines[]> links = new ArrayList<>();
  private boolean finished;

  public BlameResult(boolean followRenames, boolean trackMoves, @NotNull Charset charset, @NotNull BlameRequest request) {
    this.followRenames = followRenames;
    this.trackMoves = trackMoves;
    this.charset = charset;
    this.request = request;
  }

  @Nullable
  public synchronized BlameLines getBlameRecord(@NotNull KeyedValue key) {
    return records.get(key);
  }

  synchronized void put(@NotNull BlameLines lines) {
    Assertions.require(records.put(lines.getKey(), lines) == null);
  }

  /**
   * Connects the newest record of a merged branch to the merge commit's record.
   */
  public synchronized void link(@NotNull BlameLines branchHead, @NotNull BlameLines merge) {
    links.add(new BlameLines[]{branchHead, merge});
  }

  public synchronized void finish(boolean check) {
    if (check) {
      for (BlameLines[] link : links) {
        Assertions.check(records.get(link[0].getKey()) == link[0] && records.get(link[1].getKey()) == link[1]);
      }
      for (BlameLines lines : records.values()) {
        for (int i = 0; i < lines.getLineCount(); i++) {
          Assertions.check(lines.getLine(i).getCommit() != null, "unattributed line " + i + " in " + lines);
        }
      }
    }
    finished = true;
  }

  /**
   * @return the lines of the file at the given commit and path, or null if they are not in the file's log;
   * the requested commit, which need not have changed the file, gives the lines of the log's newest commit
   */
  @Nullable
  public synchronized BlameLines getLines(@NotNull KeyedValue commitId) {
    return records.getOrDefault(commitId, commitId.equals(getMapper().getRequest()) ? records.get(request.getCommitId()) : null);
  }

  @NotNull
  public BlameMapper getMapper() {
    return request.getMapper();
  }

  @NotNull
  public BlameRequest getRequest() {
    return request;
  }

  @NotNull
  public Charset getCharset() {
    return charset;
  }

  public boolean isFollowRenames() {
    return followRenames;
  }

  public boolean isTrackMoves() {
    return trackMoves;
  }

  /**
   * A result is detailed once merges have been resolved, i.e. every line has its final revision.
   */
  public synchronized boolean isDetailed() {
    return finished;
  }
}
