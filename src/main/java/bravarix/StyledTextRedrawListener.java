/*
 * Relays editor events to its GroupItem as repaint work. Line changes read the item count and either report a
 * new line count or repaint. Scrolling repaints at once and then updates the scroll bars.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class StyledTextRedrawListener implements LinesChangedListener, ItemModelListener, ScrollObserver {

   private int lastLineCount;
   final GroupItem owner;

   StyledTextRedrawListener(GroupItem owner) {
      this.owner = owner;
   }

   @Override
   public void linesChanged(LinesChangedEvent e) {
      int newLineCount = this.owner.getItemCount();
      // lastLineCount starts at 0, so the first change that yields any lines reports a count
      // change.
      if (newLineCount != this.lastLineCount) {
         this.lastLineCount = newLineCount;
         this.owner.refreshMargin();
      } else {
         this.owner.getContent().redraw();
      }

   }

   @Override
   public void scrolled(@NotNull GroupItem sender) {
      this.owner.getContent().redraw();
      this.owner.getContent().update();
      this.owner.updateScrollBars();
   }

   @Override
   public void onModelChanged(ItemModel model, boolean contentChange) {
      this.owner.getContent().redraw();
   }
}
