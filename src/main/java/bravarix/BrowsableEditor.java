/*
 * Wraps an EditableEditor and adds a chooser button beside it. The button's action calls the
 * subclass's browse. Control queries, content and enablement go to the wrapped editor, and the
 * button's enabled state and button group are kept in step with the editor's.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text field with a chooser button beside it; the button calls browse().
 */
public abstract class BrowsableEditor extends Editor {
  @NotNull protected final EditableEditor editor;
  @NotNull private final Button button;

  protected BrowsableEditor(@NotNull EditableEditor editor, @NotNull Image icon, @NotNull String tooltip, @NotNull Composite parent) {
    this.editor = editor;
    // The button's action holds the tooltip as its name, its icon and its tooltip.
    final Action browseAction = new Action(tooltip) {
      @Override
      protected void doPerform() {
        browse();
      }
    };
    browseAction.setIcon(icon);
    browseAction.setToolTip(tooltip);
    // The button is created in the given parent while this object is constructed.
    button = ActionControls.createChooserButton(browseAction, parent);
  }

  protected abstract void browse();

  @NotNull
  public final EditableEditor getEditor() {
    return editor;
  }

  @NotNull
  public final Button getButton() {
    return button;
  }

  @Override
  public @NotNull Control getControl() {
    return editor.getControl();
  }

  @Override
  public @Nullable Control getAuxControl() {
    return editor.getAuxControl();
  }

  @Override
  public void setContent(@NotNull ButtonGroup buttonGroup) {
    editor.setContent(buttonGroup);
    // The button joins the same group as the wrapped editor's controls.
    buttonGroup.addButton(button);
  }

  @Override
  protected void updateEnabled() {
    // The field and the button are enabled or disabled together.
    editor.setEnabled2(isEnabled());
    button.setEnabled(isEnabled());
  }
}
