/*
 * Action that steps the wizard back to its previous page.
 */
package bravarix;

class BackAction2 extends Action {
  final Wizard wizard;

  BackAction2(final Wizard wizard) {
    this.wizard = wizard;
  }

  @Override
  protected void doPerform() {
    wizard.back();
  }
}
