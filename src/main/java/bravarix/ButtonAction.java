/*
 * A button item whose selection passes control to the owning browsable editor by calling its
 * browse method.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;

class ButtonAction extends ButtonItem {
  final BrowsableEditor owner;

  ButtonAction(BrowsableEditor owner, Image image, String text) {
    super(image, text);
    this.owner = owner;
  }

  @Override
  protected void onSelect() {
    owner.browse();
  }
}
