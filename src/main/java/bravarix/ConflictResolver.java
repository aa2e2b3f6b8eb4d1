package bravarix;

import java.util.List;
import java.util.Set;

/**
 * Assigns the keystroke once the conflict dialog is answered, clearing the other commands' use
 * of it if asked to.
 */
class ConflictResolver extends BackgroundTask {
  final KeyBindingsPage page;
  final List conflicts;
  final Set changed;
  final Descriptor stroke;
  final Set rows;

  ConflictResolver(KeyBindingsPage page, List conflicts, Set changed, Descriptor stroke, Set rows) {
    this.page = page;
    this.conflicts = conflicts;
    this.changed = changed;
    this.stroke = stroke;
    this.rows = rows;
  }

  @Override
  protected void onConfirm() {
    for (BindingRow row : (List<BindingRow>) conflicts) {
      row.setStroke(null);
      changed.add(row);
    }
    page.applyKeyStroke(stroke, rows, changed);
  }

  @Override
  protected void onDismiss() {
    page.applyKeyStroke(stroke, rows, changed);
  }
}
