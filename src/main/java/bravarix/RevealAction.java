/*
 * Copies the StyledText selection to the clipboard and is enabled only while the selection is
 * non-empty.
 */
package bravarix;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

public class RevealAction extends Action {
   private final StyledText text;

   public RevealAction(StyledText text) {
      super("Copy");
      this.text = text;
      // Sets the initial enablement from the selection present at construction.
      this.updateEnabled();
   }

   @Override
   protected boolean isAvailable() {
      Point selection = this.text.getSelection();
      // The selection point holds the start and end offsets; when they are equal, nothing is
      // selected.
      return selection.x != selection.y;
   }

   @Override
   protected void doPerform() {
      String selectedText = this.text.getSelectionText();
      if (selectedText.length() != 0) {
         ScaleUtil.copyToClipboard(selectedText, this.text.getDisplay());
      }
   }
}
