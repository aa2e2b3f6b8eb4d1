/*
 * A stack of cards of which one is shown at a time. When focus leaves a card, ScaleUtil tells this
 * stack, which remembers the card's focus control and gives the focus back when the card is shown
 * again. Selection listeners learn which card is shown.
 */
package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FocusNotifiable extends Composite {
  private final StackLayout stack = new StackLayout();
  private final Map<Control, Control> focusByCard = new HashMap<>();
  private final List<Consumer<Control>> selectionListeners = new ArrayList<>();

  public FocusNotifiable(@NotNull Composite parent) {
    super(parent, SWT.NONE);
    setLayout(stack);
  }

  public void addSelectionListener(@NotNull Consumer<Control> listener) {
    selectionListeners.add(listener);
  }

  @Nullable
  public Control getVisibleControl() {
    return stack.topControl;
  }

  public void show(@NotNull Control card) {
    if (stack.topControl == card) {
      return;
    }
    boolean hadFocus = stack.topControl != null && ScaleUtil.isFocusWithin(stack.topControl, false);
    if (hadFocus) {
      notifyFocusLost(stack.topControl);
    }
    stack.topControl = card;
    layout();
    if (hadFocus) {
      Control focus = focusByCard.get(card);
      ScaleUtil.focusControl(focus != null && !focus.isDisposed() ? focus : card);
    }
    for (Consumer<Control> listener : new ArrayList<>(selectionListeners)) {
      listener.accept(card);
    }
  }

  void notifyFocusLost(@NotNull Control card) {
    Control focus = getDisplay().getFocusControl();
    if (focus != null && (focus == card || isAncestor(card, focus))) {
      focusByCard.put(card, focus);
    }
  }

  private static boolean isAncestor(Control ancestor, Control control) {
    for (Control c = control.getParent(); c != null; c = c.getParent()) {
      if (c == ancestor) {
        return true;
      }
    }
    return false;
  }
}
