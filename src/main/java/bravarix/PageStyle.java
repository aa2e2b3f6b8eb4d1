package bravarix;

import com.miratra.app.gui.theme.ThemeHelper;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The look of a wizard's page host and pages.
 */
final class PageStyle {
  private PageStyle() {
  }

  static void apply(@NotNull final Control control) {
    ThemeHelper.setSkinClass("wizard", control);
  }
}
