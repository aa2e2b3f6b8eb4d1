/*
 * Fills a freshly created popup menu, given a location or null, and is told when that menu is
 * disposed; the dispose hook does nothing by default.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MenuPopulator {

    void populate(@NotNull Menu menu, @Nullable Point location);

    default void onMenuDisposed(@NotNull Menu menu) {
    }
}
