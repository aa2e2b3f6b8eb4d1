/*
 * Puts back, for each selected binding row, the stroke the page's registry resolves for its action
 * id, then has the filter viewer replace those rows with the same set.
 */
package bravarix;

import java.util.Set;

class ResetAction extends ActionBase<BindingContext> {
  final KeyBindingsPage page;

  ResetAction(KeyBindingsPage page, BindingContext context) {
    super(context);
    this.page = page;
  }

  @Override
  protected void handleAction(BindingContext context) {
    final Set rows = context.getRows();
    for (BindingRow row : (Set<BindingRow>) rows) {
      row.setStroke(page.registry.resolve(row.actionId));
    }
    page.filterViewer.replaceRows(rows, rows);
  }
}
