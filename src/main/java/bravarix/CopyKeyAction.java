/*
 * "Copy Key" action. It is enabled only when the base check accepts the row and the row has a
 * selection, and it copies the names of the row's properties to the clipboard, one per line.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/** @noinspection Convert2streamapi */
class CopyKeyAction extends ActionBase<Row> {
  final Display display;
  final PropertiesDialog owner;

  CopyKeyAction(PropertiesDialog dialog, Row row, Display display) {
    super(row);
    owner = dialog;
    this.display = display;
    this.setText("Copy Key");
    // Sets the initial enabled state once the text is in place.
    this.updateState();
  }

  protected boolean canCopy(@NotNull Row row) {
    return super.accept(row) && row.getSelectedCount() > 0;
  }

  protected void copyKeys(@NotNull Row row) {
    List properties = row.getProperties();

    // An empty property list leaves the clipboard untouched.
    if (!(properties.isEmpty())) {
      StringBuilder clipboard = new StringBuilder();

      for (Property property : (List<Property>) properties) {
        // The separator goes before every name except the first, so the names a and b give "a\nb"
        // with no trailing newline.
        if (clipboard.length() > 0) {
          clipboard.append("\n");
        }

        clipboard.append(property.getName());
      }

      ScaleUtil.copyToClipboard(clipboard.toString(), this.display);
    }
  }

  @Override
  protected void handleAction(@NotNull Row object) {
    this.copyKeys((Row) object);
  }

  @Override
  protected boolean accept(@NotNull Row object) {
    return this.canCopy((Row) object);
  }
}
