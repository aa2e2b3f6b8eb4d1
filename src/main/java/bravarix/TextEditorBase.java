/*
 * Adapts an editable editor to an SWT Text widget that subclasses supply. Values are read from the
 * widget. Programmatic writes set the widget and then notify, and user edits notify through a
 * modify listener. The enabled state is applied to the text and to any auxiliary control.
 */
package bravarix;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextEditorBase extends EditableEditor {

  public @NotNull abstract Text getText2();

  protected TextEditorBase(@Nullable String label, @NotNull Composite parent) {
    super(label, parent);
    // Default whitespace for single-line fields; multi-line subclasses widen it after this
    // constructor runs.
    setWhitespace(" \t");
  }

  @Override
  public final void setText(@Nullable String text) {
    // Notifies explicitly after setting the text, so programmatic changes reach listeners.
    TextSupport.setTextQuietly(text, getText2());
    notifyChanged();
  }

  @Override
  protected @Nullable String getValue() {
    return getText2().getText();
  }

  public @NotNull Text getTextWidget() {
    return getText2();
  }

  @Override
  protected void attachListeners() {
    // Each keystroke or other modification of the widget fires a change notification.
    getText2().addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent modifyEvent) {
        notifyChanged();
      }
    });
  }

  @Override
  public void focus() {
    TextSupport.prepareForFocus(getText2());
    super.focus();
  }

  @Override
  public boolean isEditable() {
    return true;
  }

  @Override
  protected void updateEnabled() {
    boolean enabled = isEnabled();

    // The auxiliary control is optional, so it is enabled only when one exists.
    if (getAuxControl() != null) {
      getAuxControl().setEnabled(enabled);
    }

    getText2().setEnabled(enabled);
  }

  @Override
  public @NotNull Control getInputControl() {
    return getTextWidget();
  }
}
