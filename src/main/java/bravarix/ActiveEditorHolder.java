/*
 * Remembers which of several group items gained focus last, starting with the first one passed,
 * and calls the subclass hook each time focus moves to a different item.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public abstract class ActiveEditorHolder {
  private GroupItem editor;

  protected abstract void onEditorChanged();

  protected ActiveEditorHolder(@NotNull GroupItem... editors) {
    // At least one editor is required, because editors[0] is read before the loop.
    this.editor = Assertions.assertNotNull(editors[0]);
    for (final GroupItem item : editors) {
      item.getTextWidget().addListener(SWT.FocusIn, (event) ->
          setEditor(item));
    }
  }

  @NotNull public GroupItem getEditor() { return editor; }

  public void setEditor(@NotNull GroupItem editor) {
    // Focusing the current editor again returns here, so onEditorChanged fires only on a real
    // change.
    if (editor == this.editor) {
      return;
    }

    this.editor = editor;
    onEditorChanged();
  }
}
