package bravarix;

/**
 * Completes the wizard's current page, which goes on to the next page.
 */
final class NextAction extends Action {
  private final Wizard wizard;

  NextAction(final Wizard wizard) {
    this.wizard = wizard;
  }

  @Override
  protected void doPerform() {
    wizard.completeCurrentPage();
  }
}
