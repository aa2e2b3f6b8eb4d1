package bravarix;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.RawText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the origin candidates of selected lines among the files that their commit changed: the
 * change that replaced the lines in place and, in each file's version before the commit, the best
 * range that the range matcher finds; where it finds none (an edited line), the best similar range
 * of TextMatcher, but not in the lines that the in-place change replaced.
 */
public final class LineRangeChangesCalculator implements RangeMatchingCalculator {

  @NotNull
  private final KeyedValue origin;
  @NotNull
  private final List<String> lines;
  private final int firstRow;
  private final int center;
  @NotNull
  private final Charset charset;
  @NotNull
  private final RangeMatcher rangeMatcher;
  @Nullable
  private final BlameHunk inPlaceMatch;

  /**
   * @param lines    the texts of the selected lines, the first of them at row firstRow
   * @param center   the index of the selected line in lines
   */
  public LineRangeChangesCalculator(@NotNull GitOid commitId, @NotNull RepoPath path, @NotNull List<String> lines, int firstRow, int center,
                                    @NotNull Charset charset, @NotNull RangeMatcher rangeMatcher, @Nullable BlameHunk inPlaceMatch) {
    this.origin = new KeyedValue(commitId, path);
    this.lines = lines;
    this.firstRow = firstRow;
    this.center = center;
    this.charset = charset;
    this.rangeMatcher = rangeMatcher;
    this.inPlaceMatch = inPlaceMatch;
  }

  @NotNull
  @Override
  public RangeMatcher getRangeMatcher() {
    return rangeMatcher;
  }

  @Override
  public List calculate(@NotNull List<BlameData> changeList, @NotNull ManagedRepository repo, @NotNull NodeCache cache, @NotNull ProgressCallback callback,
                        @NotNull FlagState flag) throws AlreadyDoneException, CommandException, IOException {
    final List<OriginCandidate> candidates = new ArrayList<>();
    final BlobCache blobs = new BlobCache(false);
    for (BlameData file : changeList) {
      AlreadyDoneException.throwIfDone(flag);
      if (inPlaceMatch != null && file.getKey().equals(origin)) {
        candidates.add(new OriginCandidate(file, inPlaceMatch));
      }
      final KeyedValue before = file.getBeforeKey();
      final KeyBindingPair text = before != null && !file.isBinary() ? BlobCache.load(before, repo.getRepository(), blobs) : null;
      final List<String> parentLines = text != null ? readLines((RawText) text.content) : null;
      MatchBlock best = parentLines != null ? bestMatch(rangeMatcher, parentLines) : null;
      if (best == null && parentLines != null && !(inPlaceMatch != null && !inPlaceMatch.isInsertion() && file.getKey().equals(origin))) {
        best = bestMatch(TextMatcher.createDefault(), parentLines);
      }
      if (best != null) {
        candidates.add(new OriginCandidate(file, new BlameHunk(LinesMatchType.SIMILARITY,
            new RangeMatch(origin, firstRow + best.leftStart, firstRow + best.leftEnd, firstRow + best.leftBlame),
            new RangeMatch(before, best.rightStart, best.rightEnd, best.rightLine), best.similarity, false)));
      }
      callback.increaseProgress();
    }
    return candidates;
  }

  @Nullable
  private MatchBlock bestMatch(@NotNull RangeMatcher matcher, @NotNull List<String> parentLines) throws IOException {
    MatchBlock best = null;
    for (Object match : matcher.match(lines, center, parentLines, origin, 0, 0)) {
      final MatchBlock block = (MatchBlock) match;
      if (best == null || block.similarity > best.similarity) {
        best = block;
      }
    }
    return best;
  }

  @NotNull
  private List<String> readLines(@NotNull RawText text) {
    final List<String> result = new ArrayList<>(text.size());
    for (int i = 0; i < text.size(); i++) {
      result.add(charset.decode(text.getRawString(i)).toString());
    }
    return result;
  }
}
