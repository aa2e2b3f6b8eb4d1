/*
 * Edits a string property in a TextInput that uses the property's validator and editable flag. The
 * input starts with the property's initial value fully selected.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;

final class StringPropertyEditor extends PropertyEditor {
  private TextInput textInput;
  private final StringProperty property;

  protected StringPropertyEditor(StringProperty property) {
    this.property = property;
  }

  @Override
  public TableGridLayout createEditor(final PropertyEditDialog dialog, Composite context) {
    this.textInput = new TextInput("Value", context, this.property.getValidator(), this.property.isEditable());
    this.textInput.setValue(this.property.getInitialValue());
    this.textInput.getEditor().selectAll();
    // Each editor event commits the input. A ValidationException puts its message in the dialog,
    // and a successful commit clears the message.
    this.textInput.getEditor().addEditorListener(event -> {
      try {
        textInput.commit();
        dialog.setMessage((String) null);
      } catch (ValidationException error) {
        dialog.setMessage(error.getMessage());
      }

    });
    TableGridLayout layout = new TableGridLayout(context);
    layout.addColumn();
    layout.addPixelColumn2();
    layout.addGrowColumn();
    layout.addRow();
    layout.place2(this.textInput.getEditor(), 0, 0);
    return layout;
  }

  @Override
  public void saveValue() {
    // textInput exists only after createEditor, so that method must run first.
    this.property.setValue(this.textInput.getValue());
  }

}
