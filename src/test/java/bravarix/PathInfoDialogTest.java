/*
 * Opens PathInfoDialog for a temporary folder and checks that its text field shows the absolute
 * path and that its Copy button puts the same string on the system clipboard. collect flattens a
 * control tree so the test can pick widgets by type and label.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.miratra.io.PathUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PathInfoDialogTest {
  /**
   * Pre-order: each control is added before its children.
   */
  static void collect(Control control, List<Control> out) {
    out.add(control);
    if (control instanceof Composite) {
      for (Control child : ((Composite) control).getChildren()) {
        collect(child, out);
      }
    }
  }

  @Test
  void showsThePathAndCopiesItToTheClipboard(@TempDir Path dir) {
    // Uses the shared UiThread display, so only the owner shell is disposed here.
    Display display = UiThread.getInstance().getDisplay();
    Shell owner = new Shell(display);
    try {
      owner.open();
      DialogListener2 context = new ShellTracker().bindShell(owner);
      PathInfoDialog dialog = new PathInfoDialog("Repository", "The repository could not be read.", "Check the folder below.", dir, true, context);
      dialog.open(result -> { });
      List<Control> controls = new ArrayList<>();
      collect(dialog.getShell(), controls);
      Text pathText = null;
      Button copy = null;
      // If there are several Text controls, the last one found is kept; the button is matched by
      // its exact label "Copy".
      for (Control c : controls) {
        if (c instanceof Text) {
          pathText = (Text) c;
        } else if (c instanceof Button && "Copy".equals(((Button) c).getText())) {
          copy = (Button) c;
        }
      }
      assertNotNull(pathText);
      assertEquals(PathUtils.absolutePathString(dir), pathText.getText());
      assertNotNull(copy);

      // A synthetic Selection event runs the button's handler.
      copy.notifyListeners(SWT.Selection, new Event());

      // A separate Clipboard reads back what was copied; it is disposed in finally.
      Clipboard clipboard = new Clipboard(display);
      try {
        assertEquals(PathUtils.absolutePathString(dir), clipboard.getContents(TextTransfer.getInstance()));
      } finally {
        clipboard.dispose();
      }
    } finally {
      owner.dispose();
    }
  }
}
