package bravarix;

import java.nio.charset.Charset;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Locates the change of the commit that introduced a line, as a match from the blamed file's rows
 * to the lines of the parent commit that the change replaced.
 */
public final class HunkLocator {

  private HunkLocator() {
  }

  /**
   * @return the match (null if the line is in no change of its commit) and whether the commit's
   * lines are known at all; a line of the commit that created the file gives a CREATION match
   */
  @NotNull
  public static IndexPair<BlameHunk, Boolean> locateHunk(@NotNull LineRevision line, @NotNull BlameCommit current, @NotNull BlameResult result,
                                                        boolean ignoreWhitespace, boolean ignoreEol) {
    final BlameLines origin = result.getLines(line.getCommitId());
    final BlameLines rows = result.getLines(current.getKey());
    final int index = origin != null ? origin.indexOf(line) : -1;
    final int row = rows != null ? rows.indexOf(line) : -1;
    if (index < 0 || row < 0) {
      return new IndexPair<>(null, false);
    }
    final BlameLines parent = origin.getParent(true);
    if (parent == null || origin.getHunks() == null) {
      final RangeMatch from = fromRange(origin, rows, row, 0, origin.getLineCount());
      return new IndexPair<>(new BlameHunk(LinesMatchType.CREATION, from, new RangeMatch(origin.getKey(), 0, origin.getLineCount() - 1, index), null, false), true);
    }
    for (Hunk hunk : origin.getHunks()) {
      if (hunk.getBeginB() <= index && index < hunk.getEndB()) {
        final boolean insertion = hunk.getLengthA() == 0;
        final int center = insertion ? hunk.getOldStart() : hunk.getBeginA() + Math.min(index - hunk.getBeginB(), hunk.getLengthA() - 1);
        final RangeMatch from = fromRange(origin, rows, row, hunk.getBeginB(), hunk.getEndB());
        final RangeMatch to = new RangeMatch(parent.getKey(), hunk.getOldStart(), insertion ? hunk.getOldStart() : hunk.getOldEnd(), center);
        final Double similarity = insertion ? null : similarity(origin, hunk.getBeginB(), hunk.getEndB(), parent, hunk.getBeginA(), hunk.getEndA(),
            new Equator(ignoreWhitespace, false, false, ignoreEol), result.getCharset());
        return new IndexPair<>(new BlameHunk(LinesMatchType.IN_PLACE, from, to, similarity, insertion), true);
      }
    }
    return new IndexPair<>(null, true);
  }

  /**
   * The rows around the given one whose lines are the origin's lines in [start, end).
   */
  @NotNull
  private static RangeMatch fromRange(@NotNull BlameLines origin, @NotNull BlameLines rows, int row, int start, int end) {
    int first = row;
    while (first > 0 && within(origin.indexOf(rows.getLine(first - 1)), start, end)) {
      first--;
    }
    int last = row;
    while (last + 1 < rows.getLineCount() && within(origin.indexOf(rows.getLine(last + 1)), start, end)) {
      last++;
    }
    return new RangeMatch(origin.getKey(), first, last, row);
  }

  private static boolean within(int index, int start, int end) {
    return start <= index && index < end;
  }

  /**
   * The share of the lines of both ranges that have an equal line in the other range.
   */
  private static double similarity(@NotNull BlameLines a, int startA, int endA, @NotNull BlameLines b, int startB, int endB, @NotNull Equator equator,
                                   @NotNull Charset charset) {
    final List<String> textA = BlameLines.decodeLines(a, charset).subList(startA, endA);
    final List<String> textB = BlameLines.decodeLines(b, charset).subList(startB, endB);
    int equal = 0;
    for (String line : textA) {
      for (String other : textB) {
        if (equator.areEqual(line, other)) {
          equal++;
          break;
        }
      }
    }
    return (double) equal / Math.max(textA.size(), textB.size());
  }
}
