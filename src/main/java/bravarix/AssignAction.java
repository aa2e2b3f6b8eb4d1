/*
 * Assigns the typed key stroke to the selected binding rows through the page. It is enabled only
 * while rows are selected and a key stroke has been entered.
 */
package bravarix;

class AssignAction extends ActionBase<BindingContext> {
  final KeyBindingsPage page;

  AssignAction(KeyBindingsPage page, BindingContext context) {
    super(context);
    this.page = page;
  }

  @Override
  protected boolean isAvailable() {
    return super.isAvailable() && context.shortcutText.getKeyStroke() != null;
  }

  @Override
  protected void handleAction(BindingContext context) {
    page.assignKeyStroke(context.getRows());
  }
}
