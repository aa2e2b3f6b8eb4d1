/*
 * Adapts a MenuFiller to the MenuPopulator contract: each populate call wraps the given menu in a
 * fresh MenuBuilder, lets the filler add entries, then finishes the builder.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MenuFillerPopulator implements MenuPopulator {

    private final boolean alternateStyle;
    private final MenuFiller filler;

    public MenuFillerPopulator(MenuFiller filler) {
        this(false, filler);
    }

    public MenuFillerPopulator(boolean alternateStyle, MenuFiller filler) {
        this.alternateStyle = alternateStyle;
        this.filler = filler;
    }

    @Override
    public void populate(@NotNull Menu menu, @Nullable Point point) {
        MenuBuilder builder = new MenuBuilder(alternateStyle, menu);
        filler.fillMenu(builder);
        // getMenu runs only for a non-empty menu, where it prunes empty submenus; its return value
        // is dropped because the builder already works on the passed-in menu.
        if (!builder.isEmpty()) {
            builder.getMenu();
        }
    }
}
