/*
 * Edits a list property with one of three widgets chosen in createEditor: a DropDownField for
 * combo properties that have choices, a ComboField for other properties with choices, or a
 * LimitedTextEditor when there are no choices. saveValue reads back whichever single field was
 * created, so it must follow createEditor.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

final class ListPropertyEditor extends PropertyEditor {
  private DropDownField comboField;
  private ComboField listField;
  private LimitedTextEditor textField;
  private final ListProperty property;

  protected ListPropertyEditor(ListProperty property) {
    this.property = property;
  }

  @Override
  public TableGridLayout createEditor(PropertyEditDialog dialog, Composite context) {
    String value = this.property.getCurrentValue();
    List values = this.property.getChoices();
    boolean isCombo = this.property.isCombo();
    String propertyValue = this.property.getValue();
    // A non-empty stored value that is missing from the choices goes first in a copy of the list,
    // so the property's own list is left unchanged. For example, choices [a, b] with the value c
    // give [c, a, b].
    if (propertyValue.length() > 0 && !values.contains(propertyValue)) {
      values = new ArrayList(values);
      values.add(0, propertyValue);
    }

    LabeledField field;
    // At this point an empty list means the property has no choices and its stored value is empty.
    if (values.size() > 0) {
      if (isCombo) {
        this.comboField = new DropDownField("Value", context);
        this.comboField.setItems(values);
        this.comboField.setText(value);
        field = this.comboField;
      } else {
        this.listField = new ComboField("Value", context);
        this.listField.setVisibleItemCount(25);
        this.listField.setDefaultText("");
        this.listField.setItems(values, value);
        field = this.listField;
      }
    } else {
      this.textField = new LimitedTextEditor("Value", false, context);
      this.textField.setText(value);
      this.textField.setWidthInChars(25);
      this.textField.setDefaultText("");
      field = this.textField;
    }

    TableGridLayout layout = new TableGridLayout(context);
    layout.addColumn();
    layout.addPixelColumn2();
    layout.addGrowColumn();
    layout.addRow();
    layout.place2(field, 0, 0);
    return layout;
  }

  @Override
  public void saveValue() {
    String newValue;
    if (this.comboField != null) {
      newValue = this.comboField.getText();
    } else if (this.listField != null) {
      newValue = this.listField.getCurrentValue();
    } else {
      if (this.textField == null) {
        // Reached only when no field exists, that is, when createEditor has not run.
        throw new ActionException();
      }

      newValue = this.textField.getCurrentValue();
    }

    this.property.setValue(newValue);
  }

}
