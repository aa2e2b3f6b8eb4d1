package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.diff.Edit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lines of one side of a comparison as runs of unchanged and changed lines, in text order:
 * where each run starts and ends, by line and by offset.
 */
public final class LineMapping extends NodeList {

  private final DiffSide side;
  private final Map<ListNode, Integer> lineCounts = new HashMap<>();

  /**
   * @param before the side holds the A side of the edits
   */
  LineMapping(@NotNull DiffSide side, @NotNull List<Edit> edits, boolean before) {
    this.side = side;
    int line = 0;
    for (Edit edit : edits) {
      final int begin = before ? edit.getBeginA() : edit.getBeginB();
      final int end = before ? edit.getEndA() : edit.getEndB();
      lineCounts.put(new TextLine(this, true), begin - line);
      lineCounts.put(new TextLine(this, false), end - begin);
      line = end;
    }
    lineCounts.put(new TextLine(this, true), Math.max(0, side.getLineCount() - line));
  }

  /**
   * Pairs each run of one side with the run at its place on the other side.
   */
  static void pair(@NotNull LineMapping left, @NotNull LineMapping right) {
    for (Iterator l = left.iterator(), r = right.iterator(); l.hasNext() && r.hasNext(); ) {
      TextLine leftLine = (TextLine) l.next();
      TextLine rightLine = (TextLine) r.next();
      leftLine.setCounterpart(rightLine);
      rightLine.setCounterpart(leftLine);
    }
  }

  public static boolean isValidIndex(int index) {
    return index >= 0;
  }

  public boolean isEmpty() {
    return lineCounts.isEmpty();
  }

  public int getDepth(@Nullable ListNode node) {
    return lineCounts.getOrDefault(node, 0);
  }

  public void setLineCount(@NotNull ListNode node, int count) {
    lineCounts.put(node, count);
  }

  /**
   * @return the first line of the node, or -1 if the node is not on this side
   */
  public int indexOf(@Nullable ListNode node) {
    int line = 0;
    for (Object each : this) {
      if (each == node) {
        return line;
      }
      line += getDepth((ListNode) each);
    }
    return -1;
  }

  /**
   * @return the line after the node's last line, or -1 if the node is not on this side
   */
  public int endIndexOf(@Nullable ListNode node) {
    final int start = indexOf(node);
    return isValidIndex(start) ? start + getDepth(node) : -1;
  }

  @Nullable
  public Integer getStartLine(@NotNull ListNode node) {
    return toInteger(indexOf(node));
  }

  @Nullable
  public Integer getEndLine(@NotNull ListNode node) {
    return toInteger(endIndexOf(node));
  }

  /**
   * @return the node that holds the line; for the line after the last one, the last node
   */
  @Nullable
  public TextLine getNodeAt(int line) {
    TextLine last = null;
    int start = 0;
    for (Object each : this) {
      last = (TextLine) each;
      start += getDepth(last);
      if (line < start) {
        return last;
      }
    }
    return line == start ? last : null;
  }

  /**
   * @return the changed blocks that hold the line or, having no lines, start at it
   */
  @NotNull
  public List<BlockRef> getGroups(int line) {
    final List<BlockRef> groups = new ArrayList<>();
    int start = 0;
    for (Object each : this) {
      final TextLine node = (TextLine) each;
      final int end = start + getDepth(node);
      if (!node.getItem().isRemoved() && start <= line && (line < end || line == start)) {
        groups.add(node);
      }
      start = end;
    }
    return groups;
  }

  public int getStartOffset(@NotNull BlockRef ref) {
    final int line = indexOf((ListNode) ref.getBlock());
    return isValidIndex(line) ? side.getLineOffset(line) : -1;
  }

  public int getEndOffset(@NotNull BlockRef ref) {
    final int line = endIndexOf((ListNode) ref.getBlock());
    return isValidIndex(line) ? side.getLineOffset(line) : -1;
  }

  @Nullable
  public Integer getStart(@NotNull BlockRef ref) {
    return toInteger(getStartOffset(ref));
  }

  @Nullable
  public Integer getEnd(@NotNull BlockRef ref) {
    return toInteger(getEndOffset(ref));
  }

  @Nullable
  private static Integer toInteger(int index) {
    return isValidIndex(index) ? index : null;
  }
}
