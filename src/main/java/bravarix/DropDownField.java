/*
 * Wraps a read-only combo made under the parent beside the label. setItems replaces the whole item
 * list, the text is read and written directly on the combo, and the combo is also the control the
 * field reports.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled read-only drop-down; its text is one of its items.
 */
final class DropDownField extends LabeledField {
  private final Combo combo;

  DropDownField(@Nullable String labelText, @NotNull Composite parent) {
    super(labelText, parent);
    combo = ControlFactory.createReadOnlyCombo(parent);
    attach(this, combo);
  }

  void setItems(@NotNull List<String> items) {
    // Copies the list into an array, so later changes to the list do not reach the combo.
    combo.setItems(items.toArray(new String[0]));
  }

  void setText(@NotNull String text) {
    combo.setText(text);
  }

  @NotNull
  String getText() {
    return combo.getText();
  }

  @Override
  @NotNull
  public Control getControl() {
    return combo;
  }
}
