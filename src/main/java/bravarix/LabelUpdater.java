package bravarix;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the state of a step in a label's image: while the step is busy, the image that refresh() sets.
 */
abstract class LabelUpdater {
  private final Control context;
  private boolean busy;

  protected LabelUpdater(@NotNull Control context) {
    this.context = context;
  }

  protected abstract void setImage(@Nullable Image image);

  public abstract void refresh();

  public boolean isBusy() {
    return busy;
  }

  public void setBusy(boolean busy) {
    this.busy = busy;
    if (busy && !context.isDisposed()) {
      refresh();
    }
  }
}
