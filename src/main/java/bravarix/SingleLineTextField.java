/*
 * Single-line text editor over a bordered Text created with SWT.PASSWORD style, so typed
 * characters are masked. Space, tab, CR and LF are set as trim characters, and finishCreation runs
 * only after the control exists and is attached.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

public final class SingleLineTextField
    extends TextEditorBase {
  @NotNull private final Text textField;

  public SingleLineTextField(String labelText, @NotNull Composite parent) {
    super(labelText, parent);
    setTrimCharacters(" \t\r\n");
    textField = new Text(parent, SWT.BORDER | SWT.PASSWORD);
    attach(this, textField);
    TextControls.configure((Control) textField);
    finishCreation();
  }

  @Override @NotNull
  public Control getControl() {
    return textField;
  }

  @Override @NotNull
  public Text getText2() {
    return textField;
  }

  @Override
  protected String getText() {
    return textField.getText();
  }

  public boolean containsSpace() {
    // True only when getError is null and TextUtils.consistsOf reports the text as made of ' ', as
    // setBlankPlaceholder leaves it.
    return getError() == null && TextUtils.consistsOf(textField.getText(), ' ');
  }

  public void setBlankPlaceholder() {
    setText("         ");
  }
}
