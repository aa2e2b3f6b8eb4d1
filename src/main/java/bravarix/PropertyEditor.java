/*
 * Per-type editor. createEditor builds the input widgets and their layout, and saveValue later
 * stores the input in the property.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;

abstract class PropertyEditor {
  protected abstract TableGridLayout createEditor(PropertyEditDialog dialog, Composite composite);
  protected abstract void saveValue();
}
