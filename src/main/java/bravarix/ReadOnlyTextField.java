/*
 * Shows a value in a bordered read-only Text with an optional label, tagged with the readOnly skin
 * class and, when AppearanceSettings asks, given the parent's background. The factories size it to
 * one character and can fill in initial text.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.app.gui.theme.ThemeHelper;

public class ReadOnlyTextField extends LabeledField {
  @NotNull
  private final Text textField;

  @NotNull
  public static ReadOnlyTextField create(@Nullable String labelText, @NotNull Composite parent) {
    ReadOnlyTextField editor = new ReadOnlyTextField(labelText, parent);
    editor.setCharWidth(1);
    return editor;
  }

  @NotNull
  public static ReadOnlyTextField createWithText(@Nullable String labelText, String valueText, @NotNull Composite parent) {
    ReadOnlyTextField editor = create(labelText, parent);
    editor.setText(valueText);
    return editor;
  }

  protected ReadOnlyTextField(@Nullable String labelText, @NotNull Composite parent) {
    super(labelText, parent);
    textField = ControlFactory.createText(parent, SWT.BORDER | SWT.READ_ONLY);
    ThemeHelper.setSkinClass("readOnly", textField);
    attach(this, textField);

    if (AppearanceSettings.matchReadOnlyBackground()) {
      textField.setBackground(parent.getBackground());
    }
  }

  @NotNull
  public final Text getTextField() {
    return textField;
  }

  /**
   * Returns true instead of the inherited isEditable rule, so this non-editable field still takes
   * focus.
   */
  @Override
  public boolean allowsFocus() {
    return true;
  }

  public void setText(@Nullable String text) {
    // Null is shown as empty text.
    if (text == null) {
      text = "";
    }
    TextControls.setText(text, textField);
  }

  public void setCharWidth(int charWidth) {
    // charWidth must be positive; 3 measures "MMM", then the old text is restored, so only the
    // preferred size changes.
    Assertions.isTrue(charWidth > 0);

    // size the field to a run of wide characters, then put the text back
    String oldText = textField.getText();
    textField.setText("M".repeat(charWidth));
    LayoutUtil.updatePreferredSize(textField);
    textField.setText(oldText);
  }

  @Override @NotNull
  public Control getControl() {
    return getTextField();
  }
}
