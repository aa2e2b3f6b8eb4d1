/*
 * Reads the selection from the editor's text widget each time the menu is built, so the copy item
 * reflects the selection at that moment.
 */
package bravarix;

import org.eclipse.swt.widgets.Display;

class EditorCopyMenuContributor extends AbstractCopyMenuContributor {
  final GroupItem editor;

  EditorCopyMenuContributor(Display display, GroupItem editor) {
    super(display);
    this.editor = editor;
  }

  @Override
  protected String getSelectedText() {
    return editor.getTextWidget().getSelectionText();
  }
}
