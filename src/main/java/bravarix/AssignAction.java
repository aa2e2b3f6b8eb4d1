package bravarix;

class AssignAction extends ActionBase {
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
  protected void doPerform() {
    page.assignKeyStroke(context.getRows());
  }
}
