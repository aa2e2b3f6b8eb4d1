package bravarix;

import java.util.HashSet;

class ClearAction extends ActionBase {
  final KeyBindingsPage page;

  ClearAction(KeyBindingsPage page, BindingContext context) {
    super(context);
    this.page = page;
  }

  @Override
  protected void doPerform() {
    page.applyKeyStroke(null, context.getRows(), new HashSet());
  }
}
