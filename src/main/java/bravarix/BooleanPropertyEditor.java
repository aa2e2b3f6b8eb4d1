/*
 * Edits a boolean property with a "true" and a "false" radio button placed side by side.
 * createEditor must run before saveValue, because it creates the radio that saveValue reads.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;

final class BooleanPropertyEditor extends PropertyEditor {
  private ControlSpec trueRadio;
  private final BooleanProperty property;

  protected BooleanPropertyEditor(BooleanProperty property) {
    this.property = property;
  }

  @Override
  public TableGridLayout createEditor(PropertyEditDialog dialog, Composite context) {
    // Both radios share this group, so selecting one clears the other.
    RadioGroup group = new RadioGroup();
    this.trueRadio = new ControlSpec("true", group, context);
    ControlSpec falseRadio = new ControlSpec("false", group, context);
    if (this.property.isSelected()) {
      this.trueRadio.select();
    } else {
      falseRadio.select();
    }

    TableGridLayout layout = new TableGridLayout(context);
    layout.addRow();
    layout.place(this.trueRadio.getControl(), 0, layout.addColumn());
    layout.addPixelColumn();
    layout.place(falseRadio.getControl(), 0, layout.addColumn());
    return layout;
  }

  @Override
  public void saveValue() {
    // The saved value is whether the "true" radio is selected, so picking "false" stores false.
    this.property.setValue(this.trueRadio.getSelection());
  }
}
