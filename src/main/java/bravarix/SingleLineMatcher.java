package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the lines equal to one line of the left lines in the right lines, each widened over the
 * neighbouring lines that are equal too. The similarity is the share of the left lines covered.
 */
public final class SingleLineMatcher implements RangeMatcher {

  @NotNull
  private final Equator equator;

  public SingleLineMatcher(@NotNull Equator equator) {
    this.equator = equator;
  }

  @Override
  public List match(List leftLines, int leftLine, List rightLines, KeyedValue key, int depth, int maxDepth) {
    final List<MatchBlock> matches = new ArrayList<>();
    for (int rightLine = 0; rightLine < rightLines.size(); rightLine++) {
      if (!equal(leftLines, leftLine, rightLines, rightLine)) {
        continue;
      }
      int before = 0;
      while (leftLine - before > 0 && rightLine - before > 0 && equal(leftLines, leftLine - before - 1, rightLines, rightLine - before - 1)) {
        before++;
      }
      int after = 0;
      while (leftLine + after + 1 < leftLines.size() && rightLine + after + 1 < rightLines.size() && equal(leftLines, leftLine + after + 1, rightLines, rightLine + after + 1)) {
        after++;
      }
      final int leftEnd = leftLine + after;
      final int rightEnd = rightLine + after;
      matches.add(new MatchBlock(leftLine - before, 0, leftEnd, ((String) leftLines.get(leftEnd)).length(), leftLine,
          rightLine - before, 0, rightEnd, ((String) rightLines.get(rightEnd)).length(), rightLine, (double) (before + after + 1) / leftLines.size()));
      rightLine = rightEnd;
    }
    return matches;
  }

  private boolean equal(List left, int leftIndex, List right, int rightIndex) {
    return equator.areEqual((String) left.get(leftIndex), (String) right.get(rightIndex));
  }
}
