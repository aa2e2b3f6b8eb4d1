/*
 * Supplies row styles for blame lines: each line covers one row from its index to index plus one,
 * and its background and focus colors come from the label provider's highlight passed through
 * AbstractBlameColors.colorFor.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlameColorProvider implements RowStyleProvider<BlameLine> {

  private final BlameLabelProvider labelProvider;
  final BlameView view;

  protected BlameColorProvider(BlameView v, @NotNull BlameLabelProvider labelProvider) {
    this.view = v;
    this.labelProvider = labelProvider;
  }

  @Override
  public int getLineStart(BlameLine item) {
    return item.getIndex();
  }

  @Override
  public int getLineEnd(BlameLine item) {
    return item.getIndex() + 1;
  }

  @Override
  @Nullable
  public Color getBackgroundColor(@NotNull BlameLine item) {
    BlameHighlight highlight = labelProvider.highlightFor(item);
    // The background uses the unemphasized variant and the focus color the emphasized one; with no
    // highlight, both are null.
    return (highlight != null) ? AbstractBlameColors.colorFor(highlight, view.colors, false, false) : null;
  }

  @Override
  @Nullable
  public Color getFocusColor(@NotNull BlameLine item) {
    BlameHighlight highlight = labelProvider.highlightFor(item);
    return (highlight != null) ? AbstractBlameColors.colorFor(highlight, view.colors, false, true) : null;
  }

}
