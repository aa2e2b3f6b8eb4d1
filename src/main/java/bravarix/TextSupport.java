package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Text field behaviour shared by the editors: null-safe setting of the text and selecting the
 * content when the field gets the focus.
 */
public final class TextSupport {
  private TextSupport() {
  }

  public static void initialize(@NotNull Text text) {
    install(text);
  }

  public static void install(@NotNull Control control) {
    if (control instanceof Text) {
      control.addListener(SWT.FocusIn, event -> prepareForFocus((Text) control));
    }
  }

  public static void setText(@Nullable String string, @NotNull Text text) {
    final String value = string != null ? string : "";
    text.setText(value);
    text.setSelection(value.length());
  }

  public static void setTextQuietly(@Nullable String string, @NotNull Text text) {
    final String value = string != null ? string : "";
    if (!value.equals(text.getText())) {
      setText(value, text);
    }
  }

  public static void prepareForFocus(@NotNull Text text) {
    text.selectAll();
  }
}
