/*
 * Creates, fills and shows SWT popup menus at a point or under a control or tool item. Every path
 * builds the menu through createMenu, which asks the populator to fill it and forwards its
 * disposal, and then hands it to showMenu, which positions it, makes it visible and arranges its
 * disposal once it hides. The public overloads differ only in how they derive the display position
 * and which shell owns the menu.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PopupMenus {

    private static final Logger log = LoggerFactory.getLogger("q.menu");

    public static void showPopup(@NotNull Control control, @NotNull MenuFiller filler) {
        showPopup(control, new MenuFillerPopulator(filler));
    }

    public static void showPopup(@NotNull Control control, @NotNull MenuPopulator populator) {
        Menu menu = createMenu(populator, control.getShell(), null);
        Rectangle bounds = control.getBounds();
        // Control bounds are relative to the parent, so the bottom-left corner is mapped from the
        // parent into display coordinates and the menu opens just below the control.
        showMenu(menu, control.getDisplay().map(control.getParent(), null, bounds.x, bounds.y + bounds.height));
    }

    public static void showToolItemPopup(@NotNull ToolItem item, @NotNull MenuFiller filler, @NotNull Shell popupShell) {
        showToolItemPopup(item, new MenuFillerPopulator(filler), popupShell);
    }

    private static void showToolItemPopup(@NotNull ToolItem item, @NotNull MenuPopulator populator, @NotNull Shell popupShell) {
        // The menu is owned by popupShell rather than the tool item's own shell; the position
        // still comes from the item's bounds mapped through its parent.
        Menu menu = createMenu(populator, popupShell, null);
        Rectangle bounds = item.getBounds();
        showMenu(menu, item.getDisplay().map(item.getParent(), null, bounds.x, bounds.y + bounds.height));
    }

    public static void showFilledPopupAt(@NotNull MenuFiller filler, int x, int y, Control widget) {
        showPopupAt(new MenuFillerPopulator(filler), new Point(x, y), widget);
    }

    public static void showPopupAt(@NotNull MenuPopulator populator, @NotNull Point locationRoot, Control widget) {
        // locationRoot must already be in display coordinates; the populator receives null for the
        // location.
        showMenuAt(populator, locationRoot, null, widget.getShell());
    }

    public static void showPopupAtRelative(@NotNull MenuPopulator populator, @NotNull Point location, @NotNull Control widget) {
        Shell shell = widget.getShell();
        // The widget-relative point is converted to display coordinates for placement, while the
        // populator receives the original relative point.
        showMenuAt(populator, widget.toDisplay(location), location, shell);
    }

    @NotNull
    private static Menu createMenu(@NotNull MenuPopulator populator, Shell shell, @Nullable Point location) {
        Menu menu = new Menu(shell, SWT.POP_UP);
        // Filling happens before the dispose listener is added, so a populator sees its menu
        // complete before anything can report its disposal.
        populator.populate(menu, location);
        // Whenever the menu is disposed, including the deferred disposal after it hides, the
        // populator's cleanup hook runs.
        menu.addListener(SWT.Dispose, (e) -> populator.onMenuDisposed(menu));
        return menu;
    }

    private static void showMenuAt(@NotNull MenuPopulator populator, @NotNull Point locationRoot, @Nullable Point location, @NotNull Shell shell) {
        Menu menu = createMenu(populator, shell, location);
        log.debug("Showing popup for shell " + DebugFlags.describe(shell));
        showMenu(menu, locationRoot);
    }

    private static void showMenu(@NotNull Menu menu, @NotNull Point location) {
        // location is in display coordinates, as every caller converts it before calling here.
        menu.setLocation(location);
        // dispose the popup once it has been closed
        menu.addListener(SWT.Hide, event -> event.display.asyncExec(() -> menu.dispose()));
        menu.setVisible(true);
    }
}
