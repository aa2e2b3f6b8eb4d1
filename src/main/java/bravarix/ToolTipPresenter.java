package bravarix;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

/**
 * Presents a tooltip at the given location.
 */
public interface ToolTipPresenter {
  /**
   * Present a tool-tip at the given location.
   *
   * @param location Target location to present the tooltip.
   */
  void showToolTip(@NotNull Point location);
}
