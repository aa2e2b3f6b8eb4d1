/*
 * Sheet dialog for editing a single property. The constructor picks the editor that matches the
 * property's type, and createContent shows the property's text read-only above that editor's
 * widgets. On save, the editor writes its value into the property before the base save handling
 * runs. Boolean, string and list properties are supported, and any other type fails in the
 * constructor.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class PropertyEditDialog extends ManagedDialog {
  private final PropertyEditor editor;
  private final Property property;

  public PropertyEditDialog(Property property, DialogListener2 shellContext) {
    super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "scPropertyEdit",
      "Edit low-level property value",
      "Set the value for property '" + property.getName() + "'", shellContext);
    this.property = property;
    if (this.property instanceof BooleanProperty) {
      this.editor = new BooleanPropertyEditor((BooleanProperty) this.property);
    } else if (this.property instanceof StringProperty) {
      this.editor = new StringPropertyEditor((StringProperty) this.property);
    } else {
      if (!(this.property instanceof ListProperty)) {
        // Thrown during construction, before any widget exists, with the property included in the
        // message.
        throw new ActionException("unexpected property " + this.property);
      }

      this.editor = new ListPropertyEditor((ListProperty) this.property);
    }

    this.setTitle("Edit Property");
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite context) {
    Composite panel = ControlFactory.createPanel(context);
    // The text width scales with the display factor, so a factor of 2 gives 1000.
    Control text = TextControls.createReadOnlyText(this.property.getText(), UiThread.getFonts().getMonospaceFont(), ScaleUtil.getDpiFactor(panel) * 500, panel, HyperlinkClickHandler.DEFAULT);
    // The editor creates its widgets on the same panel as the text, and its layout is then placed
    // in the row below the text.
    TableGridLayout editorLayout = this.editor.createEditor(this, panel);
    TableGridLayout layout = TableGridLayout.create(panel);
    layout.addGrowColumn();
    layout.place(text, layout.addRow(), 0);
    layout.addPixelRow2();
    layout.place(editorLayout, layout.addRow(), 0);
    return panel;
  }

  @Override
  protected void onEditorsSaved() throws CancelException {
    // If the editor's widgets were never created, saveValue has nothing to read from.
    this.editor.saveValue();
    super.onEditorsSaved();
  }
}
