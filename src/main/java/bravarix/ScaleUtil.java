/*
 * Static SWT helpers for placing windows on monitors, scaling by a DPI factor, finding and
 * restoring focus, owner-drawing selection colors, clipboard copying and small event adjustments.
 * Placement runs from centerOnParent or centerShell through placeShell into fitWithinMonitor. That
 * method picks a monitor with monitorAt and shifts the rectangle with clampToBounds only when it
 * pokes out of that monitor by more than a configurable outset. Focus helpers walk the control
 * tree depth first through collectFocusable and take the first control that isFocusCandidate
 * accepts. The selection weights, the auto-scaling flag and the focus-preserving flag are read
 * once at class initialization, and the DPI factor is computed on first use and then cached.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.IntProperty;
import com.miratra.app.gui.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScaleUtil {
  private static final Logger log = LoggerFactory.getLogger("q.ui.utils");

  /**
   * Blend weight for the focused selection color in selectionColor. resolve gets a platform
   * fallback of 25 on Windows, 33 on macOS and 100 elsewhere, and the percentage is divided by 100
   * and clamped to 0..1, so 25 becomes 0.25. Per the property description, 0 means the plain
   * background and 1 the selection color.
   */
  private static final double focusedSelectionWeight = MathUtil.clamp(
      0.0,
      new @QPropDescI(key = "selection.backgroundColor.focused",
          desc = "This percentage defines the weight of the normal background color (0) and the selection background color (100) to use for the " +
              "default theme background selection color.", max = 100, def = 25) FocusedSelectionColorProperty().
          resolve(Platform2.isWindows() ? 25 : Platform2.isMac() ? 33 : 100) / 100.0,
      1.0
  );
  /**
   * Blend weight between list background (0) and list foreground (1) for the unfocused selection
   * color, converted from percent and clamped like the focused weight, so the default 15 becomes
   * 0.15.
   */
  private static final double unfocusedSelectionWeight = MathUtil.clamp(
      0.0,
      new @QPropDescI(key = "selection.backgroundColor.unfocused",
          desc = "This percentage defines the weight of the background color (0) and the foreground color (100) used for the default theme " +
              "background selection color if unfocused.", max = 100, def = 15) UnfocusedSelectionColorProperty().
          getValue() / 100.0,
      1.0
  );
  public static final boolean nativeScaling = Platform2.isLinux() || Platform2.isMac();
  /**
   * When true, getDpiFactor returns 1 without measuring anything. nativeScaling is passed to
   * resolve, so it serves as the platform fallback.
   */
  public static final boolean dpiAutoScaling = new @QPropDescB(key = "ui.dpiAutoScaling", desc = "This defines whether SWT should " +
      "handle scaling automatically. Usually this is done on macOS and Linux.", def = false) DpiAutoScalingProperty().resolve(nativeScaling);

  /**
   * Applied last in computeDpiFactor via resolve, on top of the factor already clamped to 1..2.
   */
  private static final IntProperty dpiFactorProp = new @QPropDescI(
      key = "ui.dpiFactor",
      desc = "By default SmartGit tries to use the right scaling factor depending on the DPI setting of the operating system. On some systems (e" +
          ".g. Linux), though, this does not work or needs tweaking. With this option you" +
          " can set the dpiFactor to either `1` (= 100%) or `2` (200%).",
      min = 1, max = 2, def = 1) DpiFactorProperty();
  /**
   * Read on every fitWithinMonitor call rather than cached, so a changed value takes effect for
   * the next placed window.
   */
  private static final IntProperty monitorOutsetProp = new @QPropDescI(
      key = "ui.window.allowedMonitorOutset",
      desc = "This value configures how many pixels a window might be placed outside the monitor bounds until it will be shifted.",
      def = 16, needsRestart = false) AllowedMonitorOutsetProperty();
  /**
   * When set, isEffectivelyFocused also counts a Table as focused if the current focus owner names
   * it as its focus-preserving control.
   */
  private static final boolean supportFocusPreserving = Settings.getBoolean("gui.supportFocusPreservingControl", false);
  /**
   * Zero means not yet computed. getDpiFactor fills it on first use and reuses it for every later
   * display.
   */
  private static int cachedDpiFactor;

  /**
   * With a parent, the shell is centered over the parent's bounds. Otherwise it is centered over
   * the usable area of the monitor all visible shells share, or the primary monitor. In both cases
   * placeShell then keeps the result on screen.
   */
  public static void centerOnParent(@NotNull Shell shell) {
    Composite parent = shell.getParent();
    Rectangle bounds;
    if (parent != null) {
      bounds = parent.getBounds();
    }
    else {
      bounds = getUsableBounds(findCommonMonitor(shell.getDisplay()));
    }
    centerShell(shell, bounds);
  }

  /**
   * Usable area is the client area (for example without a task bar) cut to the monitor bounds. If
   * that intersection has zero width and height, the full bounds are used instead.
   */
  public static Rectangle getUsableBounds(Monitor monitor) {
    Rectangle bounds = monitor.getBounds();
    Rectangle clientArea = monitor.getClientArea();
    Rectangle rectangle = clientArea.intersection(bounds);

    if (rectangle.width == 0 && rectangle.height == 0) {
      return bounds;
    }

    return rectangle;
  }

  /**
   * Position the shell centered within the given bounds.
   */
  public static void centerShell(@NotNull Shell shell, @NotNull Rectangle bounds) {
    // Integer division. For bounds x=100, width 1000 and a shell width of 400, x = 100 + 600/2 =
    // 400. A shell larger than the bounds gets a negative offset, which placeShell may later shift
    // back.
    Point size = shell.getSize();
    Rectangle newBounds = new Rectangle(
        bounds.x + (bounds.width - size.x) / 2,
        bounds.y + (bounds.height - size.y) / 2,
        size.x, size.y
    );
    placeShell(shell, newBounds);
  }

  /**
   * The point is used as a size. For bounds (0,0,800,600) and size (200,300), x = 600/2 = 300 and
   * y = 300/3 = 100.
   */
  public static Point centerPointIn(@NotNull Point point, @NotNull Rectangle bounds) {
    int x = (bounds.width - point.x) / 2 + bounds.x;
    int y = (bounds.height - point.y) / 3 + bounds.y; // a third from the top, i.e. a little bit above center
    return new Point(x, y);
  }

  /**
   * Set the shell to the given bounds, shifted by {@link #clampToBounds} if they exceed the monitor by more than the allowed outset.
   */
  public static void placeShell(@NotNull Shell shell, @NotNull Rectangle bounds) {
    // The reference point is the center of the requested bounds, so the window is kept on the
    // monitor under its own center.
    shell.setBounds(fitWithinMonitor(bounds,
        new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2), shell.getDisplay()));
  }

  /**
   * Same fitting as placeShell but returns the rectangle instead of applying it; an unshifted
   * input is returned as the same instance.
   */
  public static Rectangle fitToDisplay(Rectangle bounds, Display display) {
    return fitWithinMonitor(bounds, centerOf(bounds), display);
  }

  public static int getFrameBorder(@NotNull Shell shell) {
    // Assumes equal left and right frame widths. An outer width of 816 with a client width of 800
    // gives 8.
    return (shell.getSize().x - shell.getClientArea().width) / 2;
  }

  /**
   * The padding above and below a row's text: 2 pixels per dpi factor.
   */
  public static int getPadding(@NotNull Control control) {
    return 2 * getDpiFactor(control);
  }

  /**
   * The average character width of the control's font.
   */
  public static int getCharWidth(@NotNull Control control) {
    // A GC holds native resources, so it is disposed in finally even if reading the metrics
    // throws.
    GC gc = new GC(control);
    try {
      return (int) Math.round(gc.getFontMetrics().getAverageCharacterWidth());
    } finally {
      gc.dispose();
    }
  }

  /**
   * Makes the control's preferred width that of the given number of average characters.
   */
  public static void applyCharWidth(int chars, @NotNull Control control) {
    // Only the computed height is kept; the width becomes chars times the average char width, e.g.
    // 20 * 7 = 140.
    final Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    LayoutUtil.storePreferredSize(control, new Point(chars * getCharWidth(control), size.y));
  }

  public static boolean isPrimaryButton(@NotNull Event e) {
    return e.button == 1;
  }

  /**
   * Drops the hover highlight from an erase event, so only selection and focus are drawn.
   */
  public static void adjustEraseEvent(@NotNull Event e) {
    e.detail &= ~SWT.HOT;
  }

  /**
   * Leaves the foreground of an item event to the owner drawing.
   */
  public static void removeForegroundDetail(@NotNull Event e) {
    e.detail &= ~SWT.FOREGROUND;
  }

  /**
   * A context menu asked for by keyboard opens below the first selected item instead of at the
   * mouse.
   */
  public static void adjustMenuDetectEvent(@NotNull Event e) {
    if (e.detail != SWT.MENU_KEYBOARD) {
      return;
    }
    Rectangle bounds = null;
    // Only the first selected item is used, and the selection count check keeps an empty selection
    // from indexing an empty array. For other widgets, or with nothing selected, e.x and e.y stay
    // unchanged.
    if (e.widget instanceof Table && ((Table) e.widget).getSelectionCount() > 0) {
      bounds = ((Table) e.widget).getSelection()[0].getBounds();
    } else if (e.widget instanceof Tree && ((Tree) e.widget).getSelectionCount() > 0) {
      bounds = ((Tree) e.widget).getSelection()[0].getBounds();
    }
    if (bounds != null) {
      // Converts the item's bottom-left corner to display coordinates so the menu appears just
      // below the row.
      Point location = ((Control) e.widget).toDisplay(bounds.x, bounds.y + bounds.height);
      e.x = location.x;
      e.y = location.y;
    }
  }

  public static void disposeControl(@NotNull Control control) {
    // Guard so a second call on an already-disposed control does nothing.
    if (!control.isDisposed()) {
      control.dispose();
    }
  }

  /**
   * Shift the given rectangle so it is completely within the given bounds.
   */
  public static Rectangle clampToBounds(@NotNull Rectangle rectangle, @NotNull Rectangle bounds) {
    // Right and bottom overflow are corrected first, then left and top. So a rectangle larger than
    // the bounds ends up aligned to the left or top edge. Example: (1800,100,300,200) in
    // (0,0,1920,1080) has right edge 2100 > 1920, so x becomes 1620 and y stays 100.
    int outerX = rectangle.x;
    int outerY = rectangle.y;
    int outerX2 = rectangle.x + rectangle.width;
    int outerY2 = rectangle.y + rectangle.height;
    int innerX = bounds.x;
    int innerY = bounds.y;
    int innerX2 = bounds.x + bounds.width;
    int innerY2 = bounds.y + bounds.height;

    int newOuterX = outerX;
    int newOuterY = outerY;

    if (outerX2 > innerX2) {
      newOuterX = innerX2 - rectangle.width;
    }
    if (outerY2 > innerY2) {
      newOuterY = innerY2 - rectangle.height;
    }

    newOuterX = Math.max(newOuterX, innerX);
    newOuterY = Math.max(newOuterY, innerY);

    // The input object is returned unchanged when no shift was needed.
    if (newOuterX == rectangle.x && newOuterY == rectangle.y) {
      return rectangle;
    }
    else {
      return new Rectangle(newOuterX, newOuterY, rectangle.width, rectangle.height);
    }
  }

  /**
   * Notifies every {@link FocusNotifiable} ancestor of the given control,
   * passing the ancestor's direct child on the path to the control.
   */
  public static void notifyParentsFocusLost(@NotNull Control child) {
    // Must be called on the UI thread; the walk touches widget parents.
    UiThread.assertUiThread();

    Control curChild = child;
    Control parent = child.getParent();

    // Walks up to the root, notifying each FocusNotifiable ancestor with the child it was reached
    // through, so nested notifiables each see their own direct child.
    while (parent != null) {
      if (parent instanceof FocusNotifiable) {
        FocusNotifiable notifiable = (FocusNotifiable) parent;
        notifiable.notifyFocusLost(curChild);
      }

      curChild = parent;
      parent = curChild.getParent();
    }
  }

  /**
   * Passes false, so read-only Text and StyledText are skipped; see isFocusCandidate.
   */
  @Nullable
  public static Control findFocusable(Control parent) {
    return findFirstFocusable(parent, false);
  }

  @Nullable
  public static Control findFocusable(Composite parent) {
    return findFirstFocusable(parent, false);
  }

  /**
   * If focus is already inside, nothing happens except on Linux, where the current focus control
   * is focused again. Otherwise the first candidate, counting read-only texts, gets focus. No
   * candidate means no change.
   */
  public static void focusControl(Control components) {
    final Control candidate;
    if (isFocusWithin(components, true)) {
      if (!Platform2.isLinux()) {
        return;
      }

      candidate = components.getDisplay().getFocusControl();
    }
    else {
      candidate = findFirstFocusable(components, true);
    }

    if (candidate != null) {
      candidate.setFocus();
    }
  }

  /**
   * Candidate and focus are checked now, and focus is checked again when the deferred task runs.
   * Focus that moved inside the container in the meantime is therefore not overridden.
   */
  public static void focusControlLater(Control components) {
    final Control candidate = findFirstFocusable(components, true);

    if (candidate != null && !candidate.isFocusControl()
        && !isFocusWithin(components, true)) {

      UiThread.runLater(() -> {
        if (isFocusWithin(components, true)) {
          return;
        }

        candidate.setFocus();
      });
    }
  }

  /**
   * A count of 0 removes the stored preferred size so the layout falls back to the widget's own
   * size. Otherwise the width is the pixel extent of that many 'm' characters plus 10 pixels, and
   * the height is taken from the current preferred size.
   */
  public static void setWidthChars(int chars, @NotNull Text text) {
    Assertions.assertTrue(chars >= 0);

    if (chars == 0) {
      LayoutUtil.storePreferredSize(text, null);
    } else {
      int width;

      GC gc = new GC(text);
      try {
        width = gc.stringExtent(StringUtil.padEnd("", chars, 'm')).x;
      } finally {
        gc.dispose();
      }

      Point size = LayoutUtil.computePreferredSize(text);
      int borderWidth = 10;
      LayoutUtil.storePreferredSize(text, new Point(width + borderWidth, size.y));
    }
  }

  /**
   * Same sizing rule as the Text overload, applied to a Combo.
   */
  public static void setWidthChars(int chars, @NotNull Combo combo) {
    Assertions.assertTrue(chars >= 0);

    if (chars == 0) {
      LayoutUtil.storePreferredSize(combo, null);
    } else {
      int width;

      GC gc = new GC(combo);
      try {
        width = gc.stringExtent(StringUtil.padEnd("", chars, 'm')).x;
      } finally {
        gc.dispose();
      }

      Point size = LayoutUtil.computePreferredSize(combo);
      int borderWidth = 10;
      LayoutUtil.storePreferredSize(combo, new Point(width + borderWidth, size.y));
    }
  }

  @NotNull
  public static Rectangle getMonitorBounds(@NotNull Point referencePoint, @NotNull Display display) {
    // Usable area of the monitor containing the point, or the nearest one if no monitor contains
    // it.
    Rectangle bounds = getUsableBounds(monitorAt(display, referencePoint));

    return bounds;
  }

  /**
   * Get a Point with the width and height of both passed points being the maximum of both
   */
  public static Point maxPoint(@NotNull Point p1, @NotNull Point p2) {
    int maxWidth = Math.max(p1.x, p2.x);
    int maxHeight = Math.max(p1.y, p2.y);
    return new Point(maxWidth, maxHeight);
  }

  /**
   * Empty text leaves the clipboard untouched. The clipboard is disposed in finally, and a native
   * SWTError is logged and answered with a beep instead of being thrown.
   */
  public static void copyToClipboard(@NotNull String text, @NotNull Display display) {
    if (text.length() == 0) {
      return;
    }

    // On Windows, bare "\n" breaks are converted only when the text has no platform separator yet,
    // so text that already has one is left as is.
    if (Platform2.isWindows() && !text.contains(Settings.LINE_SEPARATOR)) {
      text = StringUtil.replaceAll(text, "\n", Settings.LINE_SEPARATOR);
    }

    Clipboard clipboard = new Clipboard(display);
    try {
      clipboard.setContents(new String[] {text}, new Transfer[] {TextTransfer.getInstance()});
    } catch (SWTError e) {
      log.error("Could not copy to clipboard", e);
      display.beep();
    } finally {
      clipboard.dispose();
    }
  }

  /**
   * True only if the control and every ancestor report visible. Reaching a null parent past the
   * root ends the walk with true.
   */
  public static boolean isShownRecursively(@NotNull Control comp) {
    Control currentComp = comp;
    while (true) {
      if (currentComp == null) {
        return true;
      }

      if (!currentComp.isVisible()) {
        return false;
      }

      currentComp = currentComp.getParent();
    }
  }

  public static void addMouseWheelListener(@NotNull Control control, Listener listener) {
    control.addListener(SWT.MouseWheel, listener);

    if (Platform2.isWindows()) {
      // On Windows the listener is also kept under the "MouseWheel" data key for code that looks
      // it up by that key.
      control.setData("MouseWheel", listener);
    }
  }

  public static int getDpiFactor(@NotNull Control ctrl) {
    return getDpiFactor(ctrl.getDisplay());
  }

  /**
   * Auto-scaling short-circuits to 1 without filling the cache. Otherwise the factor comes from
   * the first display passed in and is reused for all later calls.
   */
  public static int getDpiFactor(@NotNull Display display) {
    if (dpiAutoScaling) {
      return 1;
    }

    if (cachedDpiFactor == 0) {
      cachedDpiFactor = computeDpiFactor(display);
      log.info("Using dpiFactor: " + cachedDpiFactor);
    }

    return cachedDpiFactor;
  }

  public static int computeDpiFactor(Display display) {
    Point dpi = display.getDPI();
    log.info("Display reported DPI: " + dpi.x + 'x' + dpi.y);
    // Divides by 96 DPI and rounds: 144 DPI gives 1.5, which rounds to 2, while 120 DPI gives
    // 1.25, which rounds to 1. Factors above 3 are reset to 1 below.
    int dpiFactor = (int) Math.round(dpi.x / 96.0);
    log.info("dpiFactor from DPI: " + dpiFactor);
    // implausibly large factors are ignored
    if (dpiFactor > 3) {
      dpiFactor = 1;
    }

    // The device zoom setting in percent becomes a whole factor the same way: 150 rounds to 2 and
    // 100 gives 1.
    int deviceZoomPercent = Settings.getInt("org.eclipse.swt.internal.deviceZoom", 100, 200, 100);
    int dpiFactorFromDeviceZoom = (int) Math.round(deviceZoomPercent / 100.0);
    log.info("dpiFactor from device zoom: " + dpiFactorFromDeviceZoom);

    // The larger of the two factors wins, clamped to 1..2, before the property may override it.
    return dpiFactorProp.resolve(MathUtil.clamp(1, Math.max(dpiFactor, dpiFactorFromDeviceZoom), 2));
  }

  public static void applyLinkColor(@NotNull Link link) {
    final Color color = getLinkColor(link.getDisplay());

    try {
      link.setLinkForeground(color);
    } catch (NoSuchMethodError err) {
      // This SWT API is only available from some version on:
      log.error("Failed to initialize link foreground - this only could occur for older SWT versions", err);
    }
  }

  /**
   * Only link-style underlines that have no explicit foreground get the link color, and only if
   * one is found. The style range is changed in place.
   */
  public static void applyUnderlineColor(@NotNull StyleRange styleRange, @NotNull Display display) {
    if (!styleRange.underline || styleRange.underlineStyle != SWT.UNDERLINE_LINK) {
      return;
    }

    if (styleRange.foreground != null) {
      return;
    }

    final Color linkColor = getLinkColor(display);
    if (linkColor == null) {
      return;
    }

    styleRange.foreground = linkColor;
  }

  public static boolean isPlainDoubleClick(Event event) {
    // A left-button double click with no modifier keys held.
    return event.type == SWT.MouseDoubleClick
        && event.button == 1
        && event.stateMask == 0;
  }

  /**
   * Meant for erase events of owner-drawn tables and trees. If no theme color is found, the
   * selection detail stays set and the native selection is painted as usual.
   */
  public static void paintBackground(Event e) {
    if (BitUtils.isSet(e.detail, SWT.SELECTED)) {
      final Control control = (Control) e.widget;

      final boolean effectivelyFocused = isEffectivelyFocused(control);
      final String key = selectionBackgroundKey(effectivelyFocused);
      final Color color = ThemeHelper.findControlColor(key, control);
      if (color != null) {
        e.gc.setBackground(color);
        int x = e.x;
        int width = e.width;
        // For trees the fill spans the whole client width rather than only the cell. Except on
        // macOS, the clipping is cleared so the full row can be painted.
        if (control instanceof Tree) {
          Rectangle rect = ((Scrollable) control).getClientArea();
          x = rect.x;
          width = rect.width;
          if (!Platform2.isMac()) {
            e.gc.setClipping((Rectangle) null);
          }
        }
        e.gc.fillRectangle(x, e.y, width, e.height);
        // Suppress the native selection painting
        e.detail &= ~SWT.SELECTED;
      }
    }
  }

  /**
   * Sets the text color for selected rows from the theme. For hovered tree rows it resets to the
   * normal tree foreground so hovering does not recolor the text. The detail bits are left as they
   * are.
   */
  public static void paintForeground(Event e) {
    if (BitUtils.isSet(e.detail, SWT.SELECTED)) {
      final Control control = (Control) e.widget;
      final boolean effectivelyFocused = isEffectivelyFocused(control);
      String key = selectionForegroundKey(effectivelyFocused);
      Color color = ThemeHelper.findControlColor(key, control);
      if (color != null) {
        e.gc.setForeground(color);
      }
    }
    else if (BitUtils.isSet(e.detail, SWT.HOT)) {
      if (e.widget instanceof Tree) {
        Color color = ThemeHelper.findControlColor("tree.foreground", (Control) e.widget);
        if (color != null) {
          e.gc.setForeground(color);
        }
      }
    }
  }

  @NotNull
  public static String selectionBackgroundKey(boolean focused) {
    return focused ? "selection.background" : "selection.background.unfocused";
  }

  @NotNull
  public static String selectionForegroundKey(boolean focused) {
    return focused ? "selection.foreground" : "selection.foreground.unfocused";
  }

  @NotNull
  public static Rectangle getAbsoluteBounds(@NotNull Control ctrl) {
    // Bounds in display coordinates. A shell without a parent already reports display coordinates,
    // so only child controls are translated through toDisplay.
    Rectangle bounds = ctrl.getBounds();

    if (ctrl.getParent() != null) {
      Point pt = ctrl.toDisplay(0, 0);
      bounds.x = pt.x;
      bounds.y = pt.y;
    }

    return bounds;
  }

  /**
   * Writes one line per monitor, with '*' marking the primary and inclusive end coordinates, e.g.
   * " *1920x1080(0,0 - 1919,1079)".
   */
  public static void logMonitors(Display display, Logger log) {
    log.info("Monitors:");

    Monitor primaryMonitor = display.getPrimaryMonitor();

    for (Monitor monitor : display.getMonitors()) {
      Rectangle bounds = monitor.getBounds();

      StringBuilder sb = new StringBuilder();
      sb.append(' ');
      sb.append(monitor.equals(primaryMonitor) ? '*' : ' ');
      sb.append(bounds.width);
      sb.append('x');
      sb.append(bounds.height);
      sb.append('(');
      sb.append(bounds.x);
      sb.append(',');
      sb.append(bounds.y);
      sb.append(" - ");
      sb.append(bounds.x + bounds.width - 1);
      sb.append(',');
      sb.append(bounds.y + bounds.height - 1);
      sb.append(')');

      log.info(sb.toString());
    }
  }

  /**
   * Builds an HTML page with a color swatch row per system color, but only when debug logging is
   * on, so the string is never built otherwise.
   */
  public static void logSystemColors(Display display, Logger log) {
    if (!log.isDebugEnabled()) {
      return;
    }

    StringBuilder sb = new StringBuilder(2500);
    sb.append("<html>\n" +
        "<style>\n" +
        "td {\n" +
        "border: 1px solid black;\n" +
        "min-width: 2em;\n" +
        "}\n" +
        "</style>" +
        "<body>\n" +
        "<table>");

    appendColorRow(SWT.COLOR_INFO_BACKGROUND, "info-background", display, sb);
    appendColorRow(SWT.COLOR_INFO_FOREGROUND, "info-foreground", display, sb);
    appendColorRow(SWT.COLOR_LINK_FOREGROUND, "link-foreground", display, sb);
    appendColorRow(SWT.COLOR_LIST_BACKGROUND, "list-background", display, sb);
    appendColorRow(SWT.COLOR_LIST_FOREGROUND, "list-foreground", display, sb);
    appendColorRow(SWT.COLOR_LIST_SELECTION, "list-selection", display, sb);
    appendColorRow(SWT.COLOR_LIST_SELECTION_TEXT, "list-selection-text", display, sb);
    appendColorRow(SWT.COLOR_TITLE_BACKGROUND, "title-background", display, sb);
    appendColorRow(SWT.COLOR_TITLE_BACKGROUND_GRADIENT, "title-background-gradient", display, sb);
    appendColorRow(SWT.COLOR_TITLE_FOREGROUND, "title-foreground", display, sb);
    appendColorRow(SWT.COLOR_TITLE_INACTIVE_BACKGROUND, "title-inactive-background", display, sb);
    appendColorRow(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT, "title-inactive-background-gradient", display, sb);
    appendColorRow(SWT.COLOR_TITLE_INACTIVE_FOREGROUND, "title-inactive-foreground", display, sb);
    appendColorRow(SWT.COLOR_WIDGET_BACKGROUND, "widget-background", display, sb);
    appendColorRow(SWT.COLOR_WIDGET_BORDER, "widget-border", display, sb);
    appendColorRow(SWT.COLOR_WIDGET_DARK_SHADOW, "widget-dark-shadow", display, sb);
    appendColorRow(SWT.COLOR_WIDGET_FOREGROUND, "widget-foreground", display, sb);
    appendColorRow(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW, "widget-highlight-shadow", display, sb);
    appendColorRow(SWT.COLOR_WIDGET_LIGHT_SHADOW, "widget-light-shadow", display, sb);
    appendColorRow(SWT.COLOR_WIDGET_NORMAL_SHADOW, "widget-normal-shadow", display, sb);

    sb.append("</table>\n" +
        "</body>\n" +
        "</html>");

    log.debug(sb.toString());
  }

  public static ThemeColor selectionColor(Display display, boolean focused) {
    // The focused color first mixes list background and list selection, then blends the background
    // toward that mix by focusedSelectionWeight. The unfocused color blends background toward
    // foreground by unfocusedSelectionWeight.
    if (focused) {
      ThemeColor edgeFocusedColor = ThemeColor.blend(
          display.getSystemColor(SWT.COLOR_LIST_BACKGROUND),
          display.getSystemColor(SWT.COLOR_LIST_SELECTION)
      );
      return ThemeColor.blend(
          display.getSystemColor(SWT.COLOR_LIST_BACKGROUND),
          edgeFocusedColor,
          focusedSelectionWeight
      );
    }
    else {
      return ThemeColor.blend(
          display.getSystemColor(SWT.COLOR_LIST_BACKGROUND),
          display.getSystemColor(SWT.COLOR_LIST_FOREGROUND),
          unfocusedSelectionWeight
      );
    }
  }

  public static int enableAntialias(@NotNull GC g) {
    // Returns the previous mode so the caller can hand it to restoreAntialias.
    int previous = g.getAntialias();
    g.setAntialias(SWT.ON);
    return previous;
  }

  /**
   * On Windows, advanced graphics mode is also turned off. The previous antialias value is
   * returned for restoreAntialias.
   */
  public static int resetAntialias(@NotNull GC g) {
    int previous = g.getAntialias();
    g.setAntialias(SWT.DEFAULT);

    if (Platform2.isWindows()) {
      g.setAdvanced(false);
    }

    return previous;
  }

  public static void restoreAntialias(@NotNull GC g, int prev) {
    g.setAntialias(prev);

    if (prev != SWT.ON && Platform2.isWindows()) {
      // turning off advanced mode loses the clipping, so it is restored
      Rectangle clip = g.getClipping();
      g.setAdvanced(false);
      g.setClipping(clip);
    }
  }

  /**
   * True only if the focus control is a focus candidate and is comp itself or one of its
   * descendants. Focus on a control that isFocusCandidate rejects counts as not within.
   */
  public static boolean isFocusWithin(Control comp, boolean excludeNotEnabledAndDisabled) {
    Display display = comp.getDisplay();
    Control focusControl = display.getFocusControl();
    if (focusControl==null || !isFocusCandidate(focusControl, excludeNotEnabledAndDisabled)) {
      return false;
    }

    while (focusControl != null) {
      if (focusControl == comp) {
        return true;
      }

      focusControl = focusControl.getParent();
    }

    return false;
  }

  public static boolean isDarkTheme(Display display) {
    // On Windows the system dark-mode flag decides. Elsewhere the theme counts as dark when the
    // widget background is less bright than its foreground.
    if (Platform2.isWindows()) {
      return Display.isSystemDarkTheme();
    }

    return isDarker(
        display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND),
        display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND)
    );
  }

  public static boolean isDarker(Color background, Color foreground) {
    return ThemeColor.brightness(background) < ThemeColor.brightness(foreground);
  }

  public static void focusOnEvent(Event e) {
    Control source = (Control) e.widget;

    if (source.isFocusControl()) {
      return;
    }

    source.setFocus();

    // If the focus did not arrive, the focus listeners are notified manually.
    if (Platform2.isLinux()) {
      if (!source.isFocusControl()) {
        source.notifyListeners(SWT.FocusIn, new Event());
      }
    }
  }

  public static @NotNull Listener chain(@Nullable Listener l1, @NotNull Listener l2) {
    // l1 runs before l2. A null l1 returns l2 itself, so repeated chaining starting from null does
    // not wrap needlessly.
    if (l1 == null) {
      return l2;
    }
    else {
      return e -> {
        l1.handleEvent(e);
        l2.handleEvent(e);
      };
    }
  }

  /**
   * Pre-order, depth-first list of every item, including children of collapsed items, since
   * getItems ignores expansion.
   */
  public static List getAllItems(Tree tree) {
    List items = new ArrayList(50);

    for (TreeItem item : tree.getItems()) {
      collectItems(item, items);
    }

    return items;
  }

  public static void setFocusPreservingControl(Control focusOwner, Control focusPreservingControl) {
    // Stored under the key that isEffectivelyFocused reads from the focus owner.
    focusOwner.setData("focusPreservingControl", focusPreservingControl);
  }

  public static ViewportInfo getVisibleLines(StyledText widget) {
    int topIndex = widget.getTopIndex();
    Rectangle boundaries = widget.getClientArea();
    int insetY = boundaries.y;
    int bottomY = insetY + boundaries.height;
    // The line at the bottom edge may be cut off. If the next line starts below the bottom, that
    // line is only partly visible and is dropped, but never above topIndex. For top 10 and bottom
    // 29 the count is 20.
    int bottomIndex = widget.getLineIndex(bottomY);
    if (widget.getLinePixel(bottomIndex + 1) > bottomY) {
      bottomIndex = Math.max(topIndex, bottomIndex - 1);
    }

    return new ViewportInfo(topIndex, bottomIndex, bottomIndex - topIndex + 1, boundaries);
  }

  public static Rectangle getSelectionRange(StyledText widget) {
    // Packs the selection offset into x and its length into width; y and height are always 0.
    Point range = widget.getSelectionRange();
    return new Rectangle(range.x, 0, range.y, 0);
  }

  public static Point centerOf(@NotNull Rectangle bounds) {
    return new Point(
        bounds.x + bounds.width / 2,
        bounds.y + bounds.height / 2
    );
  }

  @Nullable
  private static Control findFirstFocusable(Control comp, boolean excludeNotEnabledAndDisabled) {
    final List candidates = new ArrayList<>();
    collectFocusable(comp, excludeNotEnabledAndDisabled, candidates);
    // The first candidate in depth-first child order, or null if none qualifies.
    return candidates.size() > 0
        ? (Control) candidates.get(0)
        : null;
  }

  @Nullable
  private static Control findFirstFocusable(Composite comp, boolean excludeNotEnabledAndDisabled) {
    final List candidates = new ArrayList();
    collectFocusable(comp, excludeNotEnabledAndDisabled, candidates);
    return candidates.size() > 0
        ? (Control) candidates.get(0)
        : null;
  }

  private static void appendColorRow(int idx, String name, Display display, StringBuilder sb) {
    // Each row has an empty swatch cell painted with the color's RGB, followed by a cell with its
    // name.
    final var color = display.getSystemColor(idx);
    sb
        .append("<tr><td style=\"1px solid border; background-color:rgb(")
        .append(color.getRed())
        .append(", ")
        .append(color.getGreen())
        .append(", ")
        .append(color.getBlue())
        .append(");\"/><td>")
        .append(name)
        .append("</td></tr>\n");
  }

  private static boolean isEffectivelyFocused(Control control) {
    // Focused if the skin class is "force-focus" or the control has focus. With focus preserving
    // enabled, a Table also counts when the focus owner's "focusPreservingControl" data is that
    // table.
    final String skinClass = ThemeHelper.getSkinClass(control);

    if (supportFocusPreserving && control instanceof Table) {
      final Display display = control.getDisplay();
      final Control focusControl = display.getFocusControl();

      if (focusControl != null && focusControl.getData("focusPreservingControl") == control) {
        return true;
      }
    }

    return Objects.equals(skinClass, "force-focus") || control.isFocusControl();
  }

  @Nullable
  private static Color getLinkColor(@NotNull Display display) {
    // The theme's "link" color comes first. The system link color is used only when the platform
    // allows it, so the result may be null.
    Color color = ThemeHelper.findColor("link", display);

    if (color == null && Platform2.useSystemLinkColor()) {
      color = display.getSystemColor(SWT.COLOR_LINK_FOREGROUND);
    }

    return color;
  }

  private static Rectangle fitWithinMonitor(Rectangle rectangle, Point referencePoint, Display display) {
    Rectangle maxBounds = getMonitorBounds(referencePoint, display);

    LoggerFactory.getLogger("q.ui").debug("maxBounds " + maxBounds);

    // Example: usable bounds (0,0,1920,1040) with outset 16 allow (-16,-16,1952,1072). A window at
    // x=-10 stays put, but one at x=-20 is clamped to the real bounds, landing at x=0, not at the
    // outset edge.
    int outset = monitorOutsetProp.getValue();
    if (!isInside(rectangle, grow(maxBounds, outset, outset))) {
      rectangle = clampToBounds(rectangle, maxBounds);
    }

    return rectangle;
  }

  /**
   * Outset the rectangle by the given x/y margins
   */
  private static Rectangle grow(Rectangle r, int xOutset, int yOutset) {
    return new Rectangle(r.x - xOutset, r.y - yOutset, r.width + 2 * xOutset, r.height + 2 * yOutset);
  }

  private static boolean isInside(Rectangle inner, Rectangle outer) {
    // Edges are inclusive, so a rectangle touching the outer edge still counts as inside.
    return inner.x >= outer.x
        && inner.y >= outer.y
        && inner.x + inner.width <= outer.x + outer.width
        && inner.y + inner.height <= outer.y + outer.height;
  }

  /**
   * Return a monitor on which all visible shells are, otherwise the primary.
   */
  private static Monitor findCommonMonitor(Display display) {
    // Only visible, non-minimized shells count, each by the monitor under its center. If none
    // qualify or two disagree, the primary monitor is returned.
    Monitor result = null;

    for (Shell shell : display.getShells()) {
      if (!shell.isVisible() || shell.getMinimized()) {
        continue;
      }
      Monitor monitor = monitorAt(display, centerOf(shell.getBounds()));
      if (result == null) {
        result = monitor;
      }
      else if (!result.equals(monitor)) {
        result = null;
        break;
      }
    }

    if (result == null) {
      result = display.getPrimaryMonitor();
    }

    return result;
  }

  /**
   * Return the monitor whose usable bounds contain the point, otherwise the one whose usable bounds' center is nearest.
   */
  private static Monitor monitorAt(Display display, Point point) {
    // The first monitor whose usable area contains the point wins in display order. Otherwise the
    // one with the smallest squared distance between centers wins, defaulting to the first
    // monitor.
    int dist = Integer.MAX_VALUE;
    Monitor[] monitors = display.getMonitors();
    Monitor result = monitors[0];

    for (Monitor monitor : monitors) {
      Rectangle bounds = getUsableBounds(monitor);
      if (bounds.contains(point)) {
        return monitor;
      }

      Point center = new Point(
          bounds.x + bounds.width / 2,
          bounds.y + bounds.height / 2
      );

      int dx = center.x - point.x;
      int dy = center.y - point.y;
      int distSqr = dx * dx + dy * dy;

      if (distSqr < dist) {
        dist = distSqr;
        result = monitor;
      }
    }

    return result;
  }

  private static void collectFocusable(Composite comp, boolean excludeNotEnabledAndDisabled, Collection candidatesOut) {
    // A SashPane with a set control is searched only within that control
    if (comp instanceof SashPane) {
      Control rightWidget = ((SashPane) comp).getControl();
      if (rightWidget != null) {
        collectFocusable(rightWidget, excludeNotEnabledAndDisabled, candidatesOut);
        return;
      }
    }

    // Children are visited in their stacking order, which fixes which candidate findFirstFocusable
    // returns first.
    Control[] components = comp.getChildren();
    for (Control component : components) {
      collectFocusable(component, excludeNotEnabledAndDisabled, candidatesOut);
    }
  }

  private static void collectFocusable(Control comp, boolean excludeNotEnabledAndDisabled, Collection candidatesOut) {
    // A disabled or hidden control is skipped together with its whole subtree.
    if (!comp.getEnabled()) {
      return;
    }

    if (!comp.getVisible()) {
      return;
    }

    // The control is added before its children, so a focusable container precedes its contents.
    if (isFocusCandidate(comp, excludeNotEnabledAndDisabled)) {
      candidatesOut.add(comp);
    }

    if (comp instanceof Composite) {
      collectFocusable((Composite) comp, excludeNotEnabledAndDisabled, candidatesOut);
    }
  }

  private static boolean isFocusCandidate(Control comp, boolean excludeNotEnabledAndDisabled) {
    // A Condition2 decides for itself, before any type checks below. Buttons qualify except
    // unselected radio buttons, and Combo, Table and Tree always qualify.
    if (comp instanceof Condition2) {
      return ((Condition2) comp).isSatisfied();
    }

    if (comp instanceof Button) {
      int style = ((Button) comp).getStyle();
      if ((style & SWT.RADIO) != 0) {
        // only the selected radio button
        return ((Button) comp).getSelection();
      }

      return true;
    }
    
    if (comp instanceof Combo) {
      return true;
    }

    if (comp instanceof Text) {
      final Text textWidget = (Text) comp;
      // With the flag false only editable text fields qualify; with it true read-only ones qualify
      // too.
      return excludeNotEnabledAndDisabled || textWidget.getEditable();
    }

    if (comp instanceof StyledText) {
      final StyledText textWidget = (StyledText) comp;
      return excludeNotEnabledAndDisabled || textWidget.getEditable();
    }

    if (comp instanceof Table) {
      return true;
    }

    if (comp instanceof Tree) {
      return true;
    }

    // Other controls are not candidates themselves, but their children are still searched by the
    // caller.
    return false;
  }

  private static void collectItems(TreeItem item, List items) {
    // Adds the item before its children, giving pre-order.
    items.add(item);
    for (TreeItem child : item.getItems()) {
      collectItems(child, items);
    }
  }
}
