/*
 * Multi-line text editor whose text widget is created directly in the parent without any wrapper
 * and serves as both its control and its text. The read-only flag turns off editing on the widget,
 * and word wrap is on unless the four-argument constructor says otherwise.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MultiLineTextField extends TextEditorBase {
  private final Text text;

  public MultiLineTextField(@Nullable String label, boolean readOnly, @NotNull Composite parent) {
    this(label, readOnly, true, parent);
  }

  public MultiLineTextField(@Nullable String label, boolean readOnly, boolean wordWrap, @NotNull Composite parent) {
    super(label, parent);

    text = ControlFactory.createMultiLineText(wordWrap, true, parent);
    text.setEditable(!readOnly);
    attach(this, text);
    // Widens the base whitespace set to include line breaks.
    setWhitespace(" \t\r\n");
  }

  @Override
  public final @NotNull Control getControl() {
    return text;
  }

  @Override
  public @NotNull Text getText2() {
    return text;
  }

  public void setSize(@NotNull Point size) {
    LayoutUtil.setPreferredSize(text, size);
  }
}
