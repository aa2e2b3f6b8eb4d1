/*
 * Copies one change's lines from one side of a diff to the other. applyAt picks source and target
 * by direction and skips targets that are unavailable, not editable or in view mode NONE; it also
 * skips empty source layouts. applyChange then adjusts focus as resolveAction decides and replaces
 * the target lines.
 */
package bravarix;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ChangeApplier {

   private final DiffSide leftSide;
   private final DiffSide rightSide;
   private final ActiveEditorHolder focusTracker;

   protected abstract PostChangeBehavior resolveAction(ListNode node);

   protected ChangeApplier(@NotNull DiffSide leftSide, @NotNull DiffSide rightSide, @NotNull ActiveEditorHolder activeEditorHolder) {
      this.leftSide = leftSide;
      this.rightSide = rightSide;
      this.focusTracker = activeEditorHolder;
   }

   public final void apply(@NotNull ListNode leftChild, @NotNull ListNode rightChild, boolean leftToRight) {
      this.applyAt(leftChild, rightChild, leftToRight, 0);
   }

   public final void applyAt(@NotNull ListNode leftChild, @NotNull ListNode rightChild, boolean leftToRight, int lineOffset) {
      DiffSide from = leftToRight ? this.leftSide : this.rightSide;
      DiffSide to = leftToRight ? this.rightSide : this.leftSide;
      if (to.isAvailable() && to.getTextStore().getView() != SelectionMode.NONE && to.isEditable()) {
         LineMapping fromLayout = from.getLineMapping();
         LineMapping toLayout = to.getLineMapping();
         if (!fromLayout.isEmpty()) {
            // The children are reordered so the first node always belongs to the source side and
            // the second to the target side.
            this.applyChange(lineOffset, from, to, fromLayout, toLayout, leftToRight ? leftChild : rightChild, leftToRight ? rightChild : leftChild);
         }

      }
   }

   @Nullable
   private DiffSide getActiveSide() {
      StyledText focused = this.focusTracker.getEditor().getTextWidget();
      return focused == this.leftSide.getDocument() ? this.leftSide : focused == this.rightSide.getDocument() ? this.rightSide : null;
   }

   private void applyChange(int lineOffset, DiffSide from, DiffSide to, LineMapping fromLayout, LineMapping toLayout, ListNode activeChild, ListNode rawChild) {
      PostChangeBehavior action = this.resolveAction(rawChild);
      if (action == PostChangeBehavior.FOCUS_NEXT_CHANGE) {
         DiffSide activeEditor = this.getActiveSide();
         // If focus is on neither side, the source side is treated as active and searched from its
         // own node.
         if (activeEditor != from && activeEditor != to) {
            activeEditor = from;
         }

         if (activeEditor == from) {
            ListNode nextNode = activeEditor.findNextChange(activeChild);
            if (nextNode != null) {
               activeEditor.select(nextNode);
            }
         } else {
            ListNode nextNode = activeEditor.findNextChange(rawChild);
            if (nextNode != null) {
               activeEditor.select(nextNode);
            }
         }
      } else if (action == PostChangeBehavior.FOCUS_CHANGED_EDITOR && this.getActiveSide() != to) {
         to.select(rawChild);
         to.focus();
      }

      Integer fromStart = fromLayout.getStartLine(activeChild);
      Integer fromEnd = fromLayout.getEndLine(activeChild);
      Integer toStart = toLayout.getStartLine(rawChild);
      if (fromStart != null && fromEnd != null && toStart != null) {
         int rangeStart = fromStart;
         int rangeEnd = fromEnd;
         int targetStart = toStart;
         int targetEnd = toLayout.getEndLine(rawChild);
         String[] lines = from.getLines(rangeStart, rangeEnd);
         toLayout.setLineCount(rawChild, rangeEnd - rangeStart);
         to.replaceLines(targetStart + lineOffset, targetEnd + lineOffset, lines);
      }

   }
}
