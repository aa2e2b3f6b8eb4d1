/*
 * Holds a selected text and its display, and copies that text to the display's clipboard when
 * performed.
 */
package bravarix;

import org.eclipse.swt.widgets.Display;

class CopySelectionAction extends Action {
  final String selectedText;
  final Display display;

  CopySelectionAction(String title, String selectedText, Display display) {
    super(title);
    this.selectedText = selectedText;
    this.display = display;
  }

  @Override
  protected void doPerform() {
    ScaleUtil.copyToClipboard(Assertions.assertNotNull(selectedText), display);
  }
}
