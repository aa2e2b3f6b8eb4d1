package bravarix;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Defines a menu item that copies the selected text of one diff side to the
 * matching place on the other side.
 */
public abstract class MappedChangeMenu implements MenuContributor2 {

  private final DiffSide leftSide;
  private final DiffSide rightSide;
  private final String label;

  /**
   * @param left A line node of the left side.
   * @return The matching line node of the right side.
   */
  protected abstract ListNode mapLine(ListNode left);

  public static void addMenuItem(@Nullable String label, int leftLine, @Nullable Integer rightLine, @NotNull MenuBuilder menu, DiffSide left, DiffSide right) {
    if (label == null) {
      return;
    }

    PlainChangeMenu ac = new PlainChangeMenu(left, right, label);
    ac.createMenuItems(leftLine, rightLine, menu);
  }

  protected MappedChangeMenu(@NotNull DiffSide left, @NotNull DiffSide right, @NotNull String label) {
    this.leftSide = left;
    this.rightSide = right;
    this.label = label;
  }

  @Override
  public void createMenuItems(int leftLine, @Nullable Integer rightLine, @NotNull MenuBuilder menu) {
    if (!(rightSide.isAvailable() &&
        rightSide.getEditor().getSelectionMode() != SelectionMode.NONE &&
        rightSide.isVisible() &&
        rightSide.hasText())) {
      return;
    }

    String label = getLabel();
    if (label == null) {
      return;
    }

    Runnable runnable = buildAction();
    Action item = new MappedChangeMenuItem(this, label, runnable);
    item.setEnabled(runnable != null);
    menu.addItem(item);
  }

  /**
   * @return Configured menu item label.
   */
  @Nullable
  protected String getLabel() {
    return label;
  }

  @Nullable
  private Runnable buildAction() {

    Point sel = leftSide.getEditor().getSelection();
    int start = sel.x;
    int end = sel.y;
    if (start == end) {
      return null;
    }
    
    int rightStart = mapOffset(start);
    int rightEnd = mapOffset(end);
    if (rightStart < 0 || rightEnd < 0) {
      // one of the edges could not be mapped
      return null;  // disabled menu item
    }

    int selectedLength = end - start;
    Assertions.assertTrue(selectedLength > 0);

    int rightRange = rightEnd - rightStart;
    if (rightRange < 0) {
      // Inverse range.
      return null;
    }

    long leftstamp = leftSide.getStamp();
    long rightstamp = rightSide.getStamp();

    // Content replacement details:
    return () -> {
      // Check version of source and target files:
      if (leftstamp != leftSide.getStamp() ||
        rightstamp != rightSide.getStamp())
      {
        // One of the files has changed meanwhile.
        return;
      }

      String text = leftSide.getTextRange(start, selectedLength);
      rightSide.replaceText(rightStart, rightRange, text);
    };
  }

  /**
   * @return Right-side offset for the given left-side offset, or
   * -1 if it cannot be mapped.
   */
  private int mapOffset(int leftOffset) {
    LineMapping mapping1 = leftSide.getLineMapping();
    LineMapping mapping2 = rightSide.getLineMapping();

    int leftLine = leftSide.getEditor().getLineAtOffset(leftOffset);
    ListNode snode = leftSide.getLineNode(leftLine);
    if (snode == null) {  // should never happen
      return -1;
    }

    ListNode targetnode = mapLine(snode);
    int targetline = mapping1.indexOf(snode);
    int dstline = mapping2.indexOf(targetnode);
    if (!LineMapping.isValidIndex(targetline)||!LineMapping.isValidIndex(dstline)) {  // Should never happen
      return -1;
    }
    int targetts = leftSide.getEditor().getOffsetAtLine(targetline);
    int dstts = rightSide.getEditor().getOffsetAtLine(dstline);

    Assertions.assertTrue(targetts <= leftOffset);

    if (snode.getItem().isRemoved()) {
      // source line is removed: keep the offset within the line
      return leftOffset - targetts + dstts;
    }
    else if (leftOffset == targetts) {
      return dstts;
    }
    else if (mapping2.getDepth(targetnode) == 0) {
      return dstts;
    }
    else {
      return findMappedLine(leftOffset, leftLine, mapping1, mapping2);
    }
  }

  private int findMappedLine(int leftOffset, int leftLine, LineMapping mapping1, LineMapping mapping2) {
    int endleft = -1;

    // Connect left with right side locations.
    List<BlockRef> refs = mapping1.getGroups(leftLine);
    if (refs == null) {
      // not found, should not happen
      return -1;
    }
    // There may be more than one differing block on this left-side line:
    for (BlockRef leftChange : refs) {
      int start1 = mapping1.getStartOffset(leftChange);
      int end1 = mapping1.getEndOffset(leftChange);
      if (!LineMapping.isValidIndex(start1) || !LineMapping.isValidIndex(end1)) {
        // not found, should not happen
        return -1;
      }

      int leftLine0 = leftSide.getEditor().getLineAtOffset(end1);

      if (leftLine0 != leftLine) {
        // block must end on the same line
        return -1;
      }

      BlockRef rightChange = leftChange.getBlock().getCounterpart().getStartPosition();

      int start2 = mapping2.getStartOffset(rightChange);
      int end2 = mapping2.getEndOffset(rightChange);
      if (!LineMapping.isValidIndex(start2) ||
          !LineMapping.isValidIndex(end2))
      {
        return -1;
      }

      if (leftOffset > end1) {
        endleft = leftOffset - end1 + end2;
        continue;
      }
      else if (leftOffset <= start1) {
        // start and offset are relative to the start of the block:
        return leftOffset - start1 + start2;
      }
      else {
        if (end2 - start2 == 0) {  // empty target block
          return start2;
        }
        else if (leftOffset == end1) {
          return end2;
        }
        else {
          return -1;
        }
      }
    }
    return endleft;
  }
}
