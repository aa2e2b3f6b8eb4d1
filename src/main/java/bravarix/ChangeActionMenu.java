/*
 * Builds menu items and runnables that replace right-side text with the left-side text of a
 * changed block. Both entry points check the target side with canApply first. buildApplyAction
 * then finds the block among the left mapping's groups for the left line, turns the block
 * positions into line numbers and captures them in a lambda. Subclasses supply only the label.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ChangeActionMenu implements MenuContributor2 {

  private final DiffSide leftSide;
  private final DiffSide rightSide;

  protected ChangeActionMenu(DiffSide leftSide, DiffSide rightSide) {
    this.leftSide = leftSide;
    this.rightSide = rightSide;
  }

  @Nullable
  protected abstract String getLabel();

  /**
   * Nothing is added when the label is null or the target side fails canApply. Otherwise the item
   * is added, disabled if no action could be built.
   */
  public static void addMenuItem(@Nullable String label, int leftLine, @Nullable Integer rightLine, @NotNull MenuBuilder menu, DiffSide left, DiffSide right, @Nullable Descriptor d) {
    if (label == null) {
      return;
    }

    if (!canApply(right)) {
      return;
    }
    Runnable runnable = buildApplyAction(left, right, leftLine, rightLine);

    Action item = new RunnableMenuItem(label, runnable);
    item.setKeystroke(d);
    item.setEnabled(runnable != null);
    menu.addItem(item);
  }

  @Nullable
  public static Runnable createRunnable(int leftLine, int rightLine, DiffSide left, DiffSide right) {
    if (!canApply(right)) {
      return null;
    }
    return buildApplyAction(left, right, leftLine, rightLine);
  }

  @Override
  public void createMenuItems(int leftLine, @Nullable Integer rightLine, @NotNull MenuBuilder menu) {
    addMenuItem(getLabel(), leftLine, rightLine, menu, this.leftSide, this.rightSide, null);
  }

  /**
   * The same check is duplicated in ChangeBlockMenu and inline in MappedChangeMenu.
   */
  private static boolean canApply(DiffSide right) {
    // The target side must be available, have a selection mode other than NONE,
    // be visible and contain text.
    return right.isAvailable() &&
        right.getEditor().getSelectionMode() != SelectionMode.NONE &&
        right.isVisible() &&
        right.hasText();
  }

  @Nullable
  private static Runnable buildApplyAction(DiffSide left, DiffSide right, int leftLine, @Nullable Integer rightLine) {
    LineMapping leftMapping = left.getLineMapping();
    LineMapping rightMapping = right.getLineMapping();

    // Without a right line there is nothing to compare against the group ranges, so no action is
    // built.
    if (rightLine == null) {
      return null;
    }

    int line = rightLine.intValue();
    
    // These arrays hold the block found by the loop and its source start and length.
    DiffBlock[] bref = new DiffBlock[1];
    int[] lineref = new int[2];
    lineref[0] = -1;  // start on the source
    lineref[1] = -1;  // length on the source

    // Search lines of source file for this line:
    List<BlockRef> refs = leftMapping.getGroups(leftLine);
    if (refs == null) {
      return null;
    }

    for (BlockRef ref : refs) {
      int st = leftMapping.getStart(ref);
      int en = leftMapping.getEnd(ref);
      // The first group whose start..end range contains the right line value is taken.
      if (st <= line && line <= en) {
        bref[0] = ref.getBlock();
        Integer s = leftMapping.getStart(bref[0].getStartPosition()); 
        Integer e = leftMapping.getEnd(bref[0].getEndPosition());
        if (s == null || e == null) {
          return null;
        }
        lineref[0] = s.intValue();
        // The length is end minus start. For example, start 10 and end 14 give a length of 4.
        lineref[1] = e.intValue() - lineref[0];

        break;  // do not continue checking, we only want the first match.
      }
    }

    // If no group range contained the line, no action is built.
    if (bref[0] == null) {
      return null;  // line not changed.
    }
    
    // Find range of the target block:
    DiffBlock targetb = bref[0].getCounterpart();
    Integer targetBRefStart = rightMapping.getStart(targetb.getStartPosition());
    if (targetBRefStart == null) {
      return null;
    }
    int targetstart = targetBRefStart.intValue();
    // Only the start is null-checked; the end is asserted non-null. The lambda replaces targetend
    // - targetstart lines, so 20..23 gives a length of 3.
    int targetend = (Integer) Assertions.assertNotNull(rightMapping.getEnd(targetb.getEndPosition()));

    // Create the action that will do the text replacement:
    return () -> right.replaceText(targetstart, targetend - targetstart, left.getTextRange(lineref[0], lineref[1]));
  }
}
