/*
 * A read-only, bordered text field that captures key presses as keystrokes. Each non-modifier key
 * press replaces the stored descriptor, shows its label and notifies the change listeners.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A read-only field that takes the keystroke typed into it.
 */
final class ShortcutText extends LabeledField {
  private final Text textField;
  @Nullable Descriptor descriptor;
  private final List<Runnable> changeListeners = new ArrayList<>();

  ShortcutText(@NotNull String label, @NotNull Composite parent) {
    super(label, parent);
    textField = ControlFactory.createText(parent, SWT.BORDER | SWT.READ_ONLY);
    attach(this, textField);
    textField.addListener(SWT.KeyDown, event -> {
      // A key code of 0 and lone modifier presses such as Shift are ignored, so modifiers can be
      // held before the main key.
      if (event.keyCode == 0 || (event.keyCode & SWT.MODIFIER_MASK) != 0) {
        return;
      }
      // Setting doit to false keeps the key from its default handling in the field.
      event.doit = false;
      // Only the modifier bits of stateMask go into the descriptor.
      setKeyStroke(Descriptor.of(event.stateMask & SWT.MODIFIER_MASK, event.keyCode));
      // Iterates over a copy, so a listener may add listeners while being notified.
      for (Runnable listener : new ArrayList<>(changeListeners)) {
        listener.run();
      }
    });
  }

  @Nullable
  Descriptor getKeyStroke() {
    return descriptor;
  }

  /**
   * Setting the keystroke in code notifies no listeners; only typed keys do.
   */
  void setKeyStroke(@Nullable Descriptor descriptor) {
    this.descriptor = descriptor;
    textField.setText(descriptor != null ? descriptor.getLabel() : "");
  }

  @Override
  @NotNull
  public Control getControl() {
    return textField;
  }

  void setEnabled(boolean enabled) {
    setEnabled2(enabled);
  }

  void addChangeListener(@NotNull Runnable listener) {
    changeListeners.add(listener);
  }
}
