/*
 * Reports the caret position as line, column and offset to the owner's caret listeners on caret
 * moves and on focus gain. Caret moves also schedule a deferred caret line update.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class CaretListener implements Listener {

   final GroupItem owner;

   CaretListener(GroupItem owner) {
      this.owner = owner;
   }

   @Override
   public void handleEvent(Event e) {
      if (e.type == ST.CaretMoved) {
         this.notifyCaretMoved();
         UiThread.runLater(() -> this.owner.updateCaretLine(), this.owner);
      } else if (e.type == SWT.FocusIn) {
         this.notifyCaretMoved();
      }

   }

   private void notifyCaretMoved() {
      int caretOffset = this.owner.textWidget.getCaretOffset();
      int caretLine = this.owner.textWidget.getLineAtOffset(caretOffset);
      // Column is the distance from the line start: offset 57 on a line starting at 50 gives
      // column 7.
      int caretColumn = caretOffset - this.owner.textWidget.getOffsetAtLine(caretLine);
      for (CaretMovedListener caretListener : (List<CaretMovedListener>) this.owner.caretListeners) {
         caretListener.caretMoved(caretLine, caretColumn, caretOffset);
      }

   }
}
