/*
 * Holds one line's bytes together with the commit that introduced it, a second commit, two line
 * numbers, an index and a link to the revision this line replaced. The constructor puts the same
 * commit into both revision slots and the same number into both line numbers and the index.
 * setRevision later overwrites all six together. expand follows the replacement links from a set
 * of lines into one flat list with no repeats. getCommit and getCommitId read the first commit,
 * while getSourceCommit and getPath read the second.
 */
package bravarix;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One line as it was introduced by a commit. Unchanged lines share the instance of their parent
 * commit, so moving a line's attribution (setRevision) reaches every later commit holding it.
 */
public final class LineRevision {

  @NotNull
  private final byte[] content;
  private BlameCommit revisionA;
  private BlameCommit revisionB;
  private int lineA;
  private int lineB;
  @Nullable
  private LineRevision match;
  private int index;

  /**
   * Both commits start equal and both line numbers and the index start at line; they only diverge
   * once setRevision is called.
   */
  public LineRevision(@NotNull byte[] content, @NotNull BlameCommit commit, int line, @Nullable LineRevision match) {
    this.content = content;
    this.revisionA = commit;
    this.revisionB = commit;
    this.lineA = line;
    this.lineB = line;
    this.match = match;
    this.index = line;
  }

  /**
   * @return the revisions of the given lines followed by the revisions each of them replaced,
   * newest first, or oldest first if requested.
   */
  @NotNull
  public static Iterable<LineRevision> expand(@NotNull Set<LineRevision> lines, boolean oldestFirst) {
    final Set<LineRevision> result = new LinkedHashSet<>();
    for (LineRevision line : lines) {
      // Empty-bodied walk down the match chain that stops at the chain's end or at the first
      // revision already collected, since add returns false for it; this keeps shared tails from
      // being listed twice. Example: lines {x, y} with x.match = z and y.match = z give x, z, y,
      // which oldestFirst reverses to y, z, x.
      for (LineRevision r = line; r != null && result.add(r); r = r.match) {
      }
    }
    final List<LineRevision> list = new ArrayList<>(result);
    if (oldestFirst) {
      Collections.reverse(list);
    }
    return list;
  }

  public BlameCommit getCommit() {
    return revisionA;
  }

  public BlameCommit getSourceCommit() {
    return revisionB;
  }

  public KeyedValue getCommitId() {
    // A null first commit means the line is uncommitted, so there is no id.
    return revisionA != null ? revisionA.getCommitId() : null;
  }

  public KeyedValue getPath() {
    return revisionB != null ? revisionB.getKey() : null;
  }

  public boolean isUncommitted() {
    return revisionA == null;
  }

  public boolean isReplacing() {
    return match != null;
  }

  @Nullable
  public LineRevision getReplacedRevision() {
    return match;
  }

  public BlameCommit getRevisionA() {
    return revisionA;
  }

  public BlameCommit getRevisionB() {
    return revisionB;
  }

  public int getLineA() {
    return lineA;
  }

  public int getLineB() {
    return lineB;
  }

  @Nullable
  public LineRevision getMatch() {
    return match;
  }

  public int getIndex() {
    return index;
  }

  /**
   * Parameter order differs from field order, with lineB coming before lineA. Callers must pass
   * them in that order or the two numbers swap.
   */
  public void setRevision(BlameCommit revisionA, BlameCommit revisionB, int lineB, int lineA, @Nullable LineRevision match, int index) {
    this.revisionA = revisionA;
    this.revisionB = revisionB;
    this.lineA = lineA;
    this.lineB = lineB;
    this.match = match;
    this.index = index;
  }

  @NotNull
  public byte[] getContent() {
    return content;
  }

  @NotNull
  public String getText(@NotNull Charset charset) {
    return new String(content, charset);
  }

  @Override
  public String toString() {
    return revisionA + ":" + lineA;
  }
}
