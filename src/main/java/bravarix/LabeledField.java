/*
 * Base for editors shown as an optional label next to a control. The label exists only when label
 * text is given; visibility and enabled changes go to both label and control, and the label is
 * what setContent adds to a button group.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LabeledField
  extends Editor {
  @Nullable protected final Label label;
  private String caption;

  protected LabeledField(@Nullable String labelText, Composite parent) {
    UiThread.assertUiThread();
    this.caption = labelText;
    // shouldShowLabel is called from this constructor, so an override runs before its subclass's
    // fields are initialized.
    label = labelText != null ? LabelFactory.createLabel(labelText, this, parent, shouldShowLabel()) : null;
  }

  @Override @Nullable
  public final Control getAuxControl() {
    return label;
  }

  @Override
  public void setVisible2(boolean visible) {
    if (label != null) {
      label.setVisible(visible);
    }
    getControl().setVisible(visible);
  }

  @Override
  protected void updateEnabled() {
    boolean enabled = isEnabled();
    getControl().setEnabled(enabled);
    if (label != null) {
      label.setEnabled(enabled);
    }
  }

  @Override
  public void setContent(@NotNull ButtonGroup group) {
    group.add(label);
  }

  protected boolean shouldShowLabel() {
    return true;
  }

  public boolean allowsFocus() {
    return isEditable();
  }

  public boolean fillVertically() {
    return false;
  }

  public final String getCaption() {
    return caption;
  }
}
