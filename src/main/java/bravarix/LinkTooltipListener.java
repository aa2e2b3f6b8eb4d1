/*
 * Handles mouse events on a StyledText so that some style ranges act as links. A plain left click
 * passes the link string to the resolver. A mouse-triggered context menu shows the resolver's
 * entries for a link, or a reveal action anywhere else. Mouse movement sets the widget tooltip
 * from the resolver. findLinkAt treats a range as a link when it is underlined with underline
 * style 4 and its data is a String.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows tooltips for links and resolves these links.
 */
public final class LinkTooltipListener implements Listener {
  /**
   * Registers one shared listener for mouse up, menu detect and mouse move; the returned instance
   * is already attached.
   */
  public static LinkTooltipListener install(StyledText styledText, ActionListener resolver) {
    LinkTooltipListener listener = new LinkTooltipListener(styledText, resolver);
    styledText.addListener(SWT.MouseUp, listener);
    styledText.addListener(SWT.MenuDetect, listener);
    styledText.addListener(SWT.MouseMove, listener);
    return listener;
  }

  private final StyledText text;

  private final ActionListener linkResolver;

  @Nullable
  public static String findLinkAt(StyledText tx, int x, int y) {
    String findLinkAt;
    try {
      int idx = tx.getOffsetAtPoint(new Point(x, y));
      if (idx > 0) {
        // Use the previous character if the point lies between it and the found one on the same line.
        Point pa = tx.getLocationAtOffset(idx);
        Point pb = tx.getLocationAtOffset(idx - 1);
        // Example: if the point has x 50, the previous character starts at x 42 and the found one
        // at x 58 on the same y, the previous character is used.
        if (pa.y == pb.y && pb.x < x && x < pa.x) {
          idx--;
        }
      }

      StyleRange s = tx.getStyleRangeAtOffset(idx);
      if (s == null || !s.underline || s.underlineStyle != 4) {
        return null;
      }
      Object obj = s.data;
      if (!(obj instanceof String)) {
        return null;
      }
      findLinkAt = (String) obj;
    } catch (IllegalArgumentException e) {
      return null;
    }
    return findLinkAt;
  }

  private LinkTooltipListener(@NotNull StyledText _text, @NotNull ActionListener _linkResolver) {
    this.text = _text;
    this.linkResolver = _linkResolver;
  }

  @Override
  public void handleEvent(Event ev) {
    if (ev.type == SWT.MouseUp && ev.button == 1) {
      handleClick(ev);
    } else if (ev.type == SWT.MenuDetect && ev.detail == SWT.MENU_MOUSE) {
      handleContextMenu(ev);
    } else if (ev.type == SWT.MouseMove) {
      handleToolTip(ev);
    }
  }

  private void handleClick(Event ev) {
    // While text is selected, a click does not follow a link.
    if (text.getSelectionCount() > 0) {
      return;
    }
    String str = findLinkAt(text, ev.x, ev.y);
    if (str != null) {
      linkResolver.setValue(str, null);
    }
  }

  private void handleContextMenu(Event ev) {
    // Menu detect coordinates are in display space, so they are turned into widget coordinates for
    // the lookup, while the popup itself uses the display ones.
    Point p = text.toControl(ev.x, ev.y);
    String str = findLinkAt(text, p.x, p.y);
    PopupMenus.showFilledPopupAt(result -> {
      if (str != null) {
        linkResolver.bindValue(str, null, result, text);
      } else {
        result.addItem(new RevealAction(text));
      }
    }, ev.x, ev.y, text);
  }

  private void handleToolTip(Event ev) {
    String str = null;
    String str2 = findLinkAt(text, ev.x, ev.y);
    if (str2 != null) {
      str = linkResolver.getValue(str2);
    }
    // Null clears the tooltip when the pointer is not over a link.
    text.setToolTipText(str);
  }
}
