package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Setup shared by text and combo fields: Ctrl/Cmd+A selects the whole text, and setting a null
 * text clears the field.
 */
public final class TextControls {
  private TextControls() {
  }

  public static void configure(@NotNull Control control) {
    control.addListener(SWT.KeyDown, event -> {
      if (!event.doit || event.stateMask != SWT.MOD1 || event.keyCode != 'a') {
        return;
      }
      if (control instanceof Text) {
        ((Text) control).selectAll();
      } else if (control instanceof Combo) {
        final Combo combo = (Combo) control;
        combo.setSelection(new org.eclipse.swt.graphics.Point(0, combo.getText().length()));
      } else {
        return;
      }
      event.doit = false;
    });
  }

  public static void setText(@Nullable String text, @NotNull Combo combo) {
    combo.setText(text != null ? text : "");
  }

  public static void setText(@Nullable String text, @NotNull Text textField) {
    TextSupport.setText(text, textField);
  }
}
