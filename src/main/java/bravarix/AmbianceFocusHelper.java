package bravarix;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AmbianceFocusHelper {
  /**
   * Cached result of whether the theme is 'Ambiance'.
   */
  @Nullable
  private static Boolean ambianceCache;

  /**
   * @return Whether the theme is 'Ambiance', the event detail has bit 2 set and the widget is not the focus control.
   */
  public static boolean isFocusChangeInAmbiance(@NotNull Event event) {
    UiThread.assertUiThread();
    if (ambianceCache == null) {
      String kind = StringUtil.nullToEmpty(UiThread.getThemeName());
      ambianceCache = kind.startsWith("Ambiance");
    }

    boolean target = ambianceCache.booleanValue();
    if (!target) {
      // Not Ambiance, fine.
      return false;
    }

    int detail = event.detail;
    boolean isNextControlScrollBar = (detail & 2) != 0;
    boolean isFocusControl = ((Control) event.widget).isFocusControl();
    target = isNextControlScrollBar && !isFocusControl;

    return target;
  }
}
