/*
 * LabelUpdater that draws its image into a single label. refresh resets that label to the
 * placeholder icon from Icons.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.Nullable;

class LabelImageUpdater extends LabelUpdater {
  final Label label;

  LabelImageUpdater(Control context, Label label) {
    super(context);
    this.label = label;
  }

  @Override
  protected void setImage(@Nullable Image image) {
    // A null image clears the label's image.
    label.setImage(image);
  }

  @Override
  public void refresh() {
    setImage(Icons.getPlaceholder());
  }
}
