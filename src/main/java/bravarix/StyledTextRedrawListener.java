/*
 * Relays editor events to its GroupItem as repaint work. Line changes relayout and either report a
 * new line count or repaint. Scrolling repaints at once and then calls handleScrolled.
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
      int newLineCount = this.owner.relayout();
      // lastLineCount starts at 0, so the first relayout that yields any lines reports a count
      // change.
      if (newLineCount != this.lastLineCount) {
         this.lastLineCount = newLineCount;
         this.owner.onLineCountChanged();
      } else {
         this.owner.getCanvas().redraw();
      }

   }

   @Override
   public void scrolled(@NotNull GroupItem sender) {
      this.owner.getCanvas().redraw();
      this.owner.getCanvas().update();
      this.owner.handleScrolled();
   }

   @Override
   public void onModelChanged(ItemModel model, boolean contentChange) {
      this.owner.getCanvas().redraw();
   }
}
