/*
 * Pairs an icon and title with an action delegate, so that performing the action calls the
 * subclass's onSelect hook. createButton builds the actual widget from that action. Enabling goes
 * through the action rather than the button.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public abstract class ButtonItem {

  private final Action state;
  private Button button;

  public ButtonItem(@NotNull Image icon, @NotNull String title) {
    state = new ButtonItemDelegate(this);
    state.setIcon(icon);
    state.setName(title);
  }

  protected abstract void onSelect();

  public final void setEnabled(boolean enabled) {
    state.setEnabled(enabled);
  }

  /**
   * The button is set only after createButton has been called on this item.
   */
  public final @NotNull Button getButton() {
    return button;
  }

  public @NotNull Button createButton(@NotNull Composite parent) {
    button = ActionControls.createButton(state, parent);
    return button;
  }
}
