package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What a subtree walk found: how many commits it visited (first count), how many renames it looked
 * for (second count), and the paths that the walked files were renamed to (remaining).
 */
final class SubtreeWalkResult {

  final Integer firstCount;
  final Integer secondCount;
  @NotNull
  final Set remaining;
  @NotNull
  final RootCounts rootCounts;

  SubtreeWalkResult(int firstCount, int secondCount, @NotNull Set remaining, @NotNull RootCounts rootCounts) {
    this.firstCount = firstCount;
    this.secondCount = secondCount;
    this.remaining = remaining;
    this.rootCounts = rootCounts;
  }
}
