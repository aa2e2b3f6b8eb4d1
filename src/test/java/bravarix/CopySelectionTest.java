/*
 * Builds a blame view on stub colors and a stub context, then sets text in its group item. It
 * checks that the copy item of its menu is disabled without a selection, and that with a selection
 * it puts the selected text on the system clipboard.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class CopySelectionTest {

  @Test
  void copyItemOfTheViewsMenuPutsTheSelectedTextOnTheClipboard() {
    final Display display = UiThread.createDisplay("CopySelectionTest");
    try {
      final Shell shell = new Shell(display);
      // The colors constructor takes 22 colors; all are white, since only copying is tested.
      final Color[] c = new Color[22];
      for (int i = 0; i < c.length; i++) {
        c[i] = display.getSystemColor(SWT.COLOR_WHITE);
      }
      final BlameColors colors = new BlameColors(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], c[12], c[13], c[14], c[15], c[16], c[17], c[18], c[19], c[20], c[21]);
      final PanelColors panelColors = new PanelColors() {
        public Color getForeground() {
          return display.getSystemColor(SWT.COLOR_BLACK);
        }

        public Color getBorderColor(Composite container) {
          return display.getSystemColor(SWT.COLOR_GRAY);
        }

        public Color resolveColor(TokenStyle style) {
          return display.getSystemColor(SWT.COLOR_BLACK);
        }
      };
      final Context context = new Context() {
        public DateFormatSettings getSettings() {
          return new DateFormatSettings(ConfigSection.createRoot());
        }

        // Throws, so the test fails if building the view or the menu needs the runtime.
        public ApplicationRuntime getRuntime() {
          throw new UnsupportedOperationException();
        }
      };
      final BlameView view = BlameView.create(shell, colors, new BlameOptions(new AppOptions()), context, panelColors);
      final GroupItem group = view.getGroupItem();
      group.getTextWidget().setText("alpha beta");

      MenuBuilder builder = new MenuBuilder(false, shell);
      AbstractCopyMenuContributor.forEditor(group).createMenuItems(0, null, builder);
      // Nothing is selected yet, so the first item must be disabled.
      assertFalse(builder.getMenu().getItem(0).isEnabled());

      // Offsets 6 to 10 of "alpha beta" select "beta"; the menu is rebuilt so that its item
      // reflects the new selection.
      group.getTextWidget().setSelection(6, 10);
      builder = new MenuBuilder(false, shell);
      AbstractCopyMenuContributor.forEditor(group).createMenuItems(0, null, builder);
      final MenuItem copy = builder.getMenu().getItem(0);
      assertEquals("Copy Selection", copy.getText());
      copy.notifyListeners(SWT.Selection, new Event());

      // A new Clipboard reads the system clipboard, so this checks what the item really copied; it
      // is disposed after use.
      final Clipboard clipboard = new Clipboard(display);
      assertEquals("beta", clipboard.getContents(TextTransfer.getInstance()));
      clipboard.dispose();
    } finally {
      // Disposed in finally so that a failed assertion still frees the display.
      display.dispose();
    }
  }
}
