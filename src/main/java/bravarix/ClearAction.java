/*
 * Clears the keystroke of the selected binding rows by applying a null stroke to them.
 */
package bravarix;

import java.util.HashSet;

class ClearAction extends ActionBase<BindingContext> {
  final KeyBindingsPage page;

  ClearAction(KeyBindingsPage page, BindingContext context) {
    super(context);
    this.page = page;
  }

  @Override
  protected void handleAction(BindingContext context) {
    // Starts with an empty set of changed rows, since no other command loses a stroke here.
    page.applyKeyStroke(null, context.getRows(), new HashSet());
  }
}
