/*
 * Holds a button together with an attached data object and an enabled flag that starts true. The
 * flag is kept only in this object and is never pushed to the widget.
 */
package bravarix;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class ButtonState {
  private final Button button;
  private final Object data;
  private boolean enabled = true;

  protected ButtonState(@NotNull Button button, Object o) {
    this.button = button;
    this.data = o;
  }

  protected Button getButton() {
    return button;
  }

  protected Object getData() {
    return data;
  }

  protected boolean isEnabled() {
    return enabled;
  }

  protected void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
