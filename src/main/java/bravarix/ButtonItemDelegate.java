/*
 * Adapts an Action to a ButtonItem, forwarding each perform to the item's onSelect hook.
 */
package bravarix;

class ButtonItemDelegate extends Action {
  final ButtonItem owner;

  ButtonItemDelegate(ButtonItem buttonItem) {
    this.owner = buttonItem;
  }

  @Override
  protected void doPerform() {
    owner.onSelect();
  }
}
