/*
 * Keeps several scroll panels aligned through one shared scroll offset. An interstice cache maps
 * ranges of each panel's content to ranges of a global coordinate. Positions move between the two
 * by linear interpolation at an anchor half a panel height down. When a panel scrolls, onScrolled
 * moves the shared offset from that panel's anchor, then alignOthers scrolls every other panel to
 * match. resetPanels rebuilds the cache and then resyncs from the focused panel. Every step
 * returns early while the scroll position reports scrolling disabled.
 */
package bravarix;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScrollSynchronizer {

  private final IntersticeCache cache;
  private final List panels;
  private final ScrollPosition scrollable;
  /**
   * Set to half the focused panel's height in syncPanels; it is 0 until the first sync.
   */
  private int anchorOffset; //scroll panel's relative Y at which pixelToPanelY interpolation is performed

  public ScrollSynchronizer(ScrollPosition scrollable, @NotNull List panels) {
    cache = new IntersticeCache();
    // At least one panel is required, since getActivePanel falls back to panels.get(0).
    Assertions.assertTrue(!panels.isEmpty());
    this.panels = panels;
    this.scrollable = scrollable;
  }

  public final void resetPanels(boolean repainted, Iterator interpolateYToPanelYs) {
    // The cache is updated first so that syncPanels reads the height of the new layout.
    cache.update(interpolateYToPanelYs, panels);
    syncPanels(repainted);
  }

  /**
   * Maps v from the input range to the output range along a straight line, after clamping v into
   * the input range. For input 10..20 and output 100..200, k is 10 and b is 0: v=15 gives 150, and
   * v=30 is clamped to 20, giving 200. An empty input range returns the output midpoint, 150 here,
   * and avoids dividing by zero.
   */
  static int interpolate(int v, int prevI, int nextI, int prevO, int nextO) {
    if (nextI == prevI) {
      return (prevO + nextO) / 2;
    }
    v = MathUtil.clamp(prevI, v, nextI);
    float k = (nextO - prevO) / (float)(nextI - prevI); 
    float b = prevO - k * prevI;
    return Math.round(k * v + b);
  }

  public final void syncScroll() {
    alignOthers(null);
  }

  public final void onScrolled(@NotNull ScrollPanel active) {
    int activeIdx = panels.indexOf(active);
    // The panel must be in the list, because its index selects its range in the interstices.
    Assertions.assertTrue(activeIdx >= 0);
    if (!scrollable.isScrollEnabled() || !active.hasContent()) {
      return;
    }

    Object anchorObject = findAnchorObject(active);
    if (anchorObject == null) {
      return;
    }

    Interstices interstices = cache.findByObject(anchorObject);
    if (interstices == null) {
      return;
    }
    
    IntRange activeRange = interstices.getRange(activeIdx);
    IntRange globalRange = interstices.getGlobalRange();
    int activeHeight = active.getClientArea().height;
    int activeScrollY = active.getScrollY();
    // The anchor is the middle of the visible area, matching anchorOffset as set by syncPanels.
    int activeAnchorY = activeScrollY + activeHeight / 2;
    boolean canScrollActiveUp = activeScrollY > 0;
    boolean canScrollActiveDown = activeScrollY < active.getMaxScrollY();
    // The anchor's current position in global coordinates.
    int prevAnchoredY = scrollable.getScrollOffset() + anchorOffset;
    int nextAnchoredY;
    if (activeRange.start == activeRange.end) {
      // Empty active range: only keep the scroll offset within the global range.
      int minY = canScrollActiveUp ? globalRange.start : anchorOffset;
      int maxY = canScrollActiveDown ? globalRange.end : Integer.MAX_VALUE;
      nextAnchoredY = MathUtil.clamp(minY, prevAnchoredY, maxY);
      if (prevAnchoredY != nextAnchoredY) {
        scrollable.setScrollOffset(nextAnchoredY - anchorOffset);
      }
    } else {
      // Scroll scrollable panel.
      if (canScrollActiveUp) {
        nextAnchoredY = interpolateOffset(activeAnchorY, activeRange, globalRange);
        if (!canScrollActiveDown) {
          // At the bottom, the result is the larger of the interpolated and previous positions, so
          // the shared offset only moves down.
          nextAnchoredY = MathUtil.clamp(nextAnchoredY, prevAnchoredY, Integer.MAX_VALUE);
        }
      } else {
        if (canScrollActiveDown) {
          nextAnchoredY = interpolateOffset(activeAnchorY, activeRange, globalRange);
          // At the top, the smaller of the two is kept, so the shared offset only moves up; a
          // panel that cannot scroll either way leaves it unchanged.
          nextAnchoredY = MathUtil.clamp(0, prevAnchoredY, nextAnchoredY);
        } else {
          nextAnchoredY = prevAnchoredY;
        }
      }

      if (prevAnchoredY != nextAnchoredY) {
        scrollable.setScrollOffset(nextAnchoredY - anchorOffset);
      }
    }
    // The active panel is skipped so that its user-set scroll is not overwritten.
    alignOthers(active);
  }

  public final void syncScrollToTop() {
    syncPanels(false);
  }

  private void syncPanels(boolean repainted) {
    if (!scrollable.isScrollEnabled()) {
      return;
    }

    ScrollPanel activePanel = getActivePanel();
    int activeHeight = activePanel.getClientArea().height;
    anchorOffset = activeHeight / 2;
    int scrollOffset = cache.getHeight();
    // Tolerate rounding errors.
    int toPanelY = Math.abs(scrollOffset - activeHeight) < 3 ? scrollOffset : activeHeight;
    scrollable.scrollTo(repainted, activePanel.getTopPixel(), activeHeight, toPanelY, scrollOffset);
  }

  private void alignOthers(@Nullable ScrollPanel skipPanel) {
    if (!scrollable.isScrollEnabled()) {
      return;
    }

    // The anchor in global coordinates picks the interstices that contain it; if there are none,
    // no panel moves.
    int anchoredY = scrollable.getScrollOffset() + anchorOffset;
    Interstices interstices = cache.findAtY(anchoredY);
    if (interstices == null) {
      return;
    }
    
    IntRange activeRange = interstices.getGlobalRange();
    for (int i = 0; i < panels.size(); i++) {
      ScrollPanel panel = (ScrollPanel)panels.get(i);
      if (panel == skipPanel) {
        continue;
      }
      // Maps the global anchor into panel i's range, then subtracts half that panel's height so
      // the anchor lands mid-panel.
      int panelY = interpolateOffset(anchoredY, activeRange, interstices.getRange(i));
      panelY -= panel.getClientArea().height / 2;
      int maxY = panel.getMaxScrollY();
      // Scroll values within 2 pixels of the maximum snap to it, so panels reach the bottom
      // together despite rounding; with a maximum of 1000, 998 becomes 1000.
      if (panelY >= maxY - 2) {
        panelY = maxY;
      }
      panel.setScrollY(panelY);
    }
  }

  @NotNull
  private ScrollPanel getActivePanel() {
    for (Iterator it = panels.iterator(); it.hasNext();) {
      ScrollPanel panel = (ScrollPanel)it.next();
      // The first focused panel wins; with none focused, the first panel is used.
      if (panel.isFocused()) return panel;
    }
    return (ScrollPanel)panels.get(0);
  }
  
  private static int interpolateOffset(int activeY, @NotNull IntRange activeRange, @NotNull IntRange globalRange) {
    return interpolate(activeY, activeRange.start, activeRange.end, globalRange.start, globalRange.end);
  }

  @Nullable
  private static Object findAnchorObject(ScrollPanel active) {
    // This anchorOffset is a local value for this panel, not the field. If the pixel just above
    // the anchor lies on a different line with a different object, the previous object is
    // returned. An anchor on an object boundary therefore resolves to the earlier object.
    int anchorOffset = active.getClientArea().height / 2;
    Integer anchorLine = active.getLineAtY(anchorOffset);
    if (anchorLine == null) {
      return null;
    }
    Object anchorObject = active.getObjectAtLine(anchorLine);
    if (anchorOffset == 0) {
      return anchorObject;
    }
    Object prevObject = active.getPreviousObject(anchorObject);
    if (prevObject == null) {
      return anchorObject;
    }
    Integer prevLine = active.getLineAtY(anchorOffset - 1);
    if (prevLine == null) {
      return anchorObject;
    }
    if (prevLine.intValue() == anchorLine.intValue()) {
      return anchorObject;
    }
    if (active.getObjectAtLine(prevLine) == anchorObject) {
      return anchorObject;
    }
    return prevObject;
  }
}
