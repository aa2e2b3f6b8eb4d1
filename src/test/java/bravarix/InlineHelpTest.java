/*
 * Checks that ResetHelpAction brings back inline help that was hidden. Two help dialogs share one
 * preferences root and one PropertyValue. Hiding a dialog stores false under its key and hides its
 * first child control. Running the action must make both visible again, both in state and in
 * widgets.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class InlineHelpTest {

   @Test
   void resetInlineHelpShowsHiddenHelpAgain() {
      Display display = Display.getDefault();
      Shell shell = new Shell(display);
      try {
         shell.setLayout(new FillLayout());
         Preferences preferences = ConfigSection.createRoot();
         // The same value is handed to both dialogs and to the action.
         PropertyValue showInlineHelp = new PropertyValue(Boolean.TRUE);
         InlineHelpDialog blame = InlineHelpDialogs.createDialog(shell, "This view shows the *blame*.", "q.inlinehelp.blameView.visible", preferences, showInlineHelp);
         InlineHelpDialog origin = InlineHelpDialogs.createDialog(shell, "The *Origin View*.", "q.inlinehelp.originView.visible", preferences, showInlineHelp);
         shell.setSize(400, 300);
         shell.open();

         blame.setHelpVisible(false);
         origin.setHelpVisible(false);
         assertFalse(blame.isHelpVisible());
         // The read's default is true, so false here shows that hiding stored a value under the
         // dialog's key.
         assertFalse(preferences.getBoolean("q.inlinehelp.originView.visible", true));
         // The first child of the dialog's control is the help content whose visibility follows
         // the help state.
         assertFalse(blame.getControl().getChildren()[0].getVisible());

         // One run of the action must reach both open dialogs.
         new ResetHelpAction(preferences, showInlineHelp).run();

         assertTrue(blame.isHelpVisible());
         assertTrue(origin.isHelpVisible());
         assertTrue(blame.getControl().getChildren()[0].getVisible());
         assertTrue(origin.getControl().getChildren()[0].getVisible());
      } finally {
         shell.dispose();
      }
   }
}
