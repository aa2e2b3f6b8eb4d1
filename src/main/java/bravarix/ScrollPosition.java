/*
 * Shared scroll offset that ScrollSynchronizer reads, moves and checks for being enabled.
 */
package bravarix;

public interface ScrollPosition {
  int getScrollOffset();
  void setScrollOffset(int y);
  void scrollTo(boolean repainted, int changedTopPixel, int panelHeight, int pixelToPanelY, int prevTopPixel);
  boolean isScrollEnabled();
}
