package bravarix;

import java.util.Arrays;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.RawTextComparator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps the lines of a merge commit's file onto the lines of a merged parent's file.
 */
final class MoveMatch {

  private final int[] lineMap;

  private MoveMatch(int[] lineMap) {
    this.lineMap = lineMap;
  }

  /**
   * @return null if the file is missing on one side
   */
  @Nullable
  static MoveMatch create(@Nullable BlameLines result, @Nullable BlameLines source, @Nullable BlameLines base) {
    if (result == null || source == null) {
      return null;
    }
    final EditList edits = new HistogramDiff().diff(RawTextComparator.DEFAULT, source.getText(), result.getText());
    final int[] map = new int[result.getLineCount()];
    Arrays.fill(map, -1);
    int a = 0;
    int b = 0;
    for (Edit edit : edits) {
      while (b < edit.getBeginB()) {
        map[b++] = a++;
      }
      a = edit.getEndA();
      b = edit.getEndB();
    }
    while (b < map.length) {
      map[b++] = a++;
    }
    return new MoveMatch(map);
  }

  @Nullable
  Integer mapLine(int line) {
    final int mapped = lineMap[line];
    return mapped >= 0 ? mapped : null;
  }
}
