/*
 * Adds a single "Copy Selection" menu item that copies a text to the clipboard of a display. The
 * item is disabled when that text is empty. Both the focus-checking lambda made by
 * createCopyContributor and the editor subclass made by forEditor end in the private addCopyItem
 * helper.
 */
package bravarix;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractCopyMenuContributor implements MenuContributor2 {
  private final Display display;

  /**
   * When the view has no focus, nothing is added at all, rather than a disabled item.
   */
  public static void addCopyItemIfSelected(GroupItem view, @NotNull MenuBuilder builder) {
    if (!view.hasFocus()) {
      return;
    }

    addCopyItem(view.getTextWidget().getSelectionText(), builder, view.getDisplay());
  }

  public static MenuContributor2 createCopyContributor(@NotNull final GroupItem view) {
    // The flags and file item are ignored, and the selection is read each time the menu is built.
    return (flags, fileItem, builder) -> addCopyItemIfSelected(view, builder);
  }

  public static MenuContributor2 forEditor(@NotNull GroupItem editor) {
    return new EditorCopyMenuContributor(editor.getDisplay(), editor);
  }

  protected AbstractCopyMenuContributor(@NotNull Display display) {
    this.display = display;
  }

  protected abstract String getSelectedText();

  @Override
  public void createMenuItems(int flags, @Nullable Integer index, @NotNull MenuBuilder builder) {
    addCopyItem(getSelectedText(), builder, display);
  }

  private static void addCopyItem(String selectedText, @NotNull MenuBuilder builder, Display display) {
    Action action = new CopySelectionAction("Copy Selection", selectedText, display);
    // An empty selection still adds the item, but disabled.
    action.setEnabled(!StringUtil.isEmpty(selectedText));
    builder.addItem(action);
  }
}
