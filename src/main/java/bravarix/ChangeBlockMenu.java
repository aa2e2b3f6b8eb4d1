package bravarix;

import java.util.function.Function;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Defines a menu item that copies the changed lines at the selection or at the caret line
 * from one side of a diff to the other side.
 */
public class ChangeBlockMenu implements MenuContributor2 {

  private final DiffSide leftSide;
  private final DiffSide rightSide;
  private final String label;
  private final Function mapper;

  public static void addMenuItem(@Nullable String label, int targetIndex, @NotNull MenuBuilder menu, DiffSide left, DiffSide right, @Nullable Descriptor d) {
    if (label == null) {
      return;
    }

    ChangeBlockMenu ac = new ChangeBlockMenu(left, right, label, (Function<TextLine, TextLine>) l -> l.getCounterpart());
    ac.addItems(targetIndex, d, menu);
  }

  @Nullable
  public static Runnable createRunnable(int leftLine, DiffSide left, DiffSide right) {
    if (!canApply(right)) {
      return null;
    }
    return ChangeBlockMenu.computeChange(leftLine, left, right, (Function<TextLine, TextLine>) l -> l.getCounterpart());
  }

  protected ChangeBlockMenu(@NotNull DiffSide left, @NotNull DiffSide right, @NotNull String label, @NotNull Function mapper) {
    this.leftSide = left;
    this.rightSide = right;
    this.label = label;
    this.mapper = mapper;
  }

  /**
   * Request menu items, target line is the current text cursor position in the left-side
   * document.
   * 
   * @param leftLine Line number of position on left side.
   * @param rightLine Line number of position on right side, not used here.
   * @param builder Menu items callback to add MenuItem instances to.
   */
  @Override
  public void createMenuItems(int leftLine, @Nullable Integer rightLine, @NotNull MenuBuilder builder) {
    addItems(leftLine, null, builder);
  }

  /**
   * @return Configured menu item label.
   */
  @Nullable
  protected String getLabel() {
    return label;
  }

  private void addItems(int line, @Nullable Descriptor d, @NotNull MenuBuilder builder) {
    if (!canApply(rightSide)) {
      return;
    }

    String label = getLabel();
    if (label == null) {
      return;
    }

    TextChangeApplier runnable = ChangeBlockMenu.computeChange(line, leftSide, rightSide, mapper);
    if (runnable != null && runnable.lineCount > 1) {
      label += "s";
    }

    Action item = new ChangeBlockMenuItem(this, label, runnable);
    item.setKeystroke(d);
    item.setEnabled(runnable != null);
    builder.addItem(item);
  }

  /**
   * Compute the current change block in current file, as a runnable object.
   * @param line The line number on the left-side view.
   * @param left Source side.
   * @param right Target side.
   * @param mapper Function to translate from left-side lines to right-side lines.
   * @return may be null when there is no line to modify.
   */
  @Nullable
  private static TextChangeApplier computeChange(int line, DiffSide left, DiffSide right, Function mapper) {
    LineMapping mapping = left.getLineMapping();
    LineMapping rmapping = right.getLineMapping();

    // Multi-line update support:

    int caretLine0;
    int caretLine1;
    Point sel = left.getEditor().getSelection();
    if (sel.x != sel.y) {
      caretLine0 = left.getEditor().getLineAtOffset(sel.x);
      caretLine1 = left.getEditor().getLineAtOffset(sel.y);
    }
    else {
      caretLine0 = line;
      caretLine1 = line;
    }
    IndexPair selectedLines0 = left.getRange(caretLine0, caretLine1);
    if (selectedLines0 == null) {
      return null;
    }
    ListNode selNode0 = (ListNode) selectedLines0.first;
    ListNode selNode1 = (ListNode) selectedLines0.second;
    int selectedLine0 = mapping.indexOf(selNode0);
    int selectedLine1 = mapping.endIndexOf(selNode1);
    if (!LineMapping.isValidIndex(selectedLine0) || !LineMapping.isValidIndex(selectedLine1)) {  // Should never happen
      return null;
    }

    // Map result line numbers from left file to right file:
    ListNode selNode0r = (ListNode) mapper.apply(selectedLines0.first);
    ListNode selNode1r = (ListNode) mapper.apply(selectedLines0.second);
    int selectedLine0r = rmapping.indexOf(selNode0r);
    int selectedLine1r = rmapping.endIndexOf(selNode1r);
    if (!LineMapping.isValidIndex(selectedLine0r) || !LineMapping.isValidIndex(selectedLine1r)) {
      return null;  // Should never happen
    }

    int firstLine = Math.max(selectedLine0, caretLine0);
    int endLine = Math.min(selectedLine1, caretLine1 + 1);

    int selectedLineCount = endLine - firstLine;

    int srcstart = mapping.getDepth(selNode0);
    int srcend = mapping.getDepth(selNode1);
    int dststart = rmapping.getDepth(selNode0r);
    int dstend = rmapping.getDepth(selNode1r);

    if (srcstart > 0 && srcend > 0 && dststart == 0 && dstend == 0) {
      return new TextChangeApplier(firstLine, selectedLineCount, left, selectedLine0r, selectedLine1r - selectedLine0r, right);
    }
    else if (caretLine0 == caretLine1) {
      // Single line with the same depth on both sides.
      if (srcstart > 0 && srcstart == dststart) {
        return new TextChangeApplier(firstLine, 1, left, selectedLine0r + firstLine - selectedLine0, 1, right);
      }

      return null;
    }
    else {
      return null;
    }
  }

  private static boolean canApply(DiffSide right) {
    // The target side must be available, have a selection mode other than NONE,
    // be visible and contain text.
    return right.isAvailable() &&
        right.getEditor().getSelectionMode() != SelectionMode.NONE &&
        right.isVisible() &&
        right.hasText();
  }
}
