/*
 * Presents a choice as a labeled row or column of radio buttons in its own panel, each button
 * paired with a data value in a ButtonState. selectedValue holds the data of the chosen button:
 * user clicks reach onButtonSelected through the RadioSelection listener and notify, while select
 * looks the data up with the RowEquality checker and notifies only when the stored value changes
 * by reference. Each button's enabled state is the AND of its own flag and the group's, applied
 * through EnablementTracker.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RadioGroupField
  extends LabeledField {
  @NotNull
  public static RadioGroupField create(@Nullable String labelText, @NotNull Composite parent) {
    return createWithLayout(labelText, RowEquality.DEFAULT, parent);
  }

  @NotNull
  public static RadioGroupField createWithLayout(@Nullable String labelText, @NotNull RowEquality equalityChecker, @NotNull Composite parent) {
    return new RadioGroupField(labelText, false, equalityChecker, null, parent);
  }

  private final EnablementTracker enabledStates = new EnablementTracker();
  private final List<ButtonState> buttons = new ArrayList<>();
  private final RadioSelection listeners = new RadioSelection();
  private final Composite container;
  private final ButtonLayout2 layout;
  private final RowEquality equalityChecker;
  private Object selectedValue;

  protected RadioGroupField(@Nullable String labelText, boolean vertical, @NotNull RowEquality equalityChecker, @Nullable Gap gap, @NotNull Composite parent) {
    super(labelText, parent);
    this.equalityChecker = equalityChecker;
    container = ControlFactory.createPanel(parent);

    layout = vertical ? new VerticalLayout(container, gap) : new HorizontalButtonLayout(container);
  }

  @Override @NotNull
  public final Control getControl() {
    return container;
  }

  @Override
  protected void updateEnabled() {
    boolean enabled = isEnabled();
    if (getAuxControl() != null) {
      getAuxControl().setEnabled(enabled);
    }
    for (ButtonState button : buttons) {
      enabledStates.setEnabled(button.getButton(), button.isEnabled() && enabled);
    }
  }

  @Override
  public void focus() {
    // A locked field leaves focus where it is.
    if (isLocked()) {
      return;
    }

    Button button = getSelectedButton();
    // Falls back to the panel when no button is selected.
    ScaleUtil.focusControl(button != null ? button : getControl());
  }

  @Override
  public void setContent(@NotNull ButtonGroup group) {
    for (ButtonState button : buttons) {
      group.add(button.getButton());
    }
  }

  public Object getSelectedValue() {
    return selectedValue;
  }

  public void select(Object itemData) {
    ButtonState item = findItem(itemData);
    updateSelection(item.getButton(), itemData);
  }

  public void setItemEnabled(Object itemData, boolean enabled) {
    ButtonState item = findItem(itemData);
    item.setEnabled(enabled);
    enabledStates.setEnabled(item.getButton(), item.isEnabled() && isEnabled());
  }

  public void addButton(String text, @Nullable Object data) {
    Button button = listeners.createButton(text, container);
    attach(this, button);
    layout.addButton(button);
    listeners.addListener(() -> {
      // Only the button whose selection is now on updates the value, so a button losing the
      // selection triggers nothing.
      if (button.getSelection()) {
        onButtonSelected(button);
      }
    });
    // The first button added must already be selected; its data seeds selectedValue without a
    // change notification.
    if (buttons.isEmpty()) {
      Assertions.isTrue(button.getSelection());  // initial selection
      selectedValue = data;
      // don't notify
    }
    buttons.add(new ButtonState(button, data));
  }

  @Nullable
  private Button getSelectedButton() {
    for (ButtonState button : buttons) {
      Button b = button.getButton();
      if (b.getSelection()) {
        return b;
      }
    }
    return null;
  }

  private ButtonState findItem(Object data) {
    for (ButtonState button : buttons) {
      if (equalityChecker.areEqual(button.getData(), data)) {
        return button;
      }
    }
    // Data matching no button throws, so select and setItemEnabled accept only values that were
    // added.
    throw new IllegalArgumentException("Invalid value " + data);
  }

  private void onButtonSelected(Button button) {
    for (ButtonState wrapper : buttons) {
      if (wrapper.getButton() == button) {
        selectedValue = wrapper.getData();
        notifyChanged();
        break;
      }
    }
  }

  private void updateSelection(Button button, Object data) {
    listeners.select(button);
    // Reference comparison, unlike findItem: data the checker deems equal but held in a distinct
    // object still replaces selectedValue and notifies.
    if (selectedValue != data) {
      selectedValue = data;
      notifyChanged();
    }
  }
}
