/*
 * Action that moves keyboard focus to one fixed control, such as the search field bound to a
 * shortcut.
 */
package bravarix;

import org.eclipse.swt.widgets.Control;

class FocusAction extends Action {
  final Control focusTarget;
  final CardTreePage owner;

  FocusAction(final CardTreePage owner, final Control focusTarget) {
    this.owner = owner;
    this.focusTarget = focusTarget;
  }

  @Override
  protected void doPerform() {
    focusTarget.setFocus();
  }
}
