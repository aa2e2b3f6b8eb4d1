/*
 * Settings page titled Proxy that shows a text label above a ProxyEditor. The editor is created
 * once per panel with the given property prefix and false as its second argument. createControl
 * builds the editor's widgets, and configure, load and save hand their arguments straight to that
 * same editor.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ProxySettingsPanel implements PageFactory {
  
  private final String label;
  private final int labelWidth;
  private final ProxyEditor editor;


  public ProxySettingsPanel(String propertyPrefix, String firstLabel, int firstLabelWidth) {
    this.label = firstLabel;
    this.labelWidth = firstLabelWidth;
    // The editor outlives each createControl call, so loaded and saved values belong to the panel
    // rather than to one set of widgets.
    this.editor = new ProxyEditor(propertyPrefix, false);
  }

  @Override
  public String getTitle() {
    return "Proxy";
  }

  @Override
  @NotNull
  public Control createControl(@NotNull Composite parent) {

    Composite control = ControlFactory.createPanel(parent);

    Control editorControl = this.editor.create(control);
    TableGridLayout contentLayout = TableGridLayout.create(control);
    contentLayout.addGrowColumn();
    contentLayout.addRow();
    // A pixel row separates the two content rows; place takes row then column, so the label goes
    // in row 0 and the editor in row 2 of the single growing column.
    contentLayout.addPixelRow2();
    contentLayout.addRow();
    contentLayout.place(ControlFactory2.createTextLabel(this.label, UiThread.getFonts().getSystemFont(), 
      this.labelWidth, control), 0, 0);
    contentLayout.place(editorControl, 2, 0);
    
    return control;
  }

  @Override
  public void configure(@NotNull ButtonGroup buttonGroup) {
    this.editor.configure(buttonGroup);
  }

  public void load(AuthContext context, HttpContext connectionContext) {
    this.editor.load(context, connectionContext);
  }

  /**
   * A ConfigException raised by the editor reaches the caller unchanged.
   */
  public void save(AuthContext context) throws ConfigException {
    this.editor.save(context);
  }
}
