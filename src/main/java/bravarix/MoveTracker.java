package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compares lines for the blame and, if moves are tracked, finds the removed line that an added
 * line was moved from within the same change.
 */
final class MoveTracker {

  private final boolean trackMoves;
  @NotNull
  private final RawTextComparator comparator;

  MoveTracker(boolean trackMoves, @NotNull RawTextComparator comparator) {
    this.trackMoves = trackMoves;
    this.comparator = comparator;
  }

  @NotNull
  RawTextComparator getComparator() {
    return comparator;
  }

  /**
   * @return for each line of the new text that one of the edits added, the removed line of the old
   * text with equal content, keyed by new line index; empty if moves are not tracked
   */
  @NotNull
  Map<Integer, Integer> findMoves(@NotNull RawText oldText, @NotNull RawText newText, @NotNull EditList edits) {
    final Map<Integer, Integer> moves = new HashMap<>();
    if (!trackMoves) {
      return moves;
    }
    final Map<Integer, List<Integer>> removedByHash = new HashMap<>();
    for (Edit edit : edits) {
      for (int a = edit.getBeginA(); a < edit.getEndA(); a++) {
        removedByHash.computeIfAbsent(comparator.hash(oldText, a), h -> new ArrayList<>()).add(a);
      }
    }
    for (Edit edit : edits) {
      for (int b = edit.getBeginB(); b < edit.getEndB(); b++) {
        final Integer a = takeEqual(removedByHash.get(comparator.hash(newText, b)), oldText, newText, b);
        if (a != null) {
          moves.put(b, a);
        }
      }
    }
    return moves;
  }

  @Nullable
  private Integer takeEqual(@Nullable List<Integer> candidates, RawText oldText, RawText newText, int b) {
    if (candidates == null) {
      return null;
    }
    for (int i = 0; i < candidates.size(); i++) {
      if (comparator.equals(oldText, candidates.get(i), newText, b)) {
        return candidates.remove(i);
      }
    }
    return null;
  }
}
