/*
 * Builds a menu in place, deferring separators and tracking created items. Items go through
 * ActionControls, using the linked variant when alternateStyle is set, and each one is registered
 * with a ButtonGroup. A separator requested with refreshSeparator is only written just before the
 * next item or header, so none ever leads or trails. getMenu is meant for a top-level builder only
 * and prunes empty submenus before handing the menu out; disposeIfEmpty offers the other ending,
 * throwing away an empty menu.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MenuBuilder {

    private final boolean alternateStyle;

    private final MenuItem parentItem;
    private final Menu menu;
    /**
     * Child builders walked by pruneEmptySubmenus; each is expected to carry a non-null
     * parentItem.
     */
    private final List<MenuBuilder> items = new ArrayList<>();
    /**
     * True when a separator must be placed before the next added entry.
     */
    private boolean separatorPending;

    /**
     * Collects every action item added here; pruneEmptySubmenus calls refresh on it after the
     * menu's structure is final.
     */
    private ButtonGroup itemRegistry = ButtonGroup.create();

    public MenuBuilder(boolean alternateStyle, @NotNull Shell shell) {
        this(alternateStyle, new Menu(shell, SWT.POP_UP));
    }

    public MenuBuilder(boolean alternateStyle, @NotNull Menu menu) {
        this(alternateStyle, menu, null);
    }

    /**
     * parentItem is disposed along with the menu by disposeIfEmpty and by a parent builder's
     * pruning; getMenu requires it to be null.
     */
    private MenuBuilder(boolean alternateStyle, @NotNull Menu menu, @Nullable MenuItem parentItem) {
        this.parentItem = parentItem;
        this.alternateStyle = alternateStyle;
        this.menu = menu;
    }

    public boolean isEmpty() {
        return menu.getItemCount() == 0;
    }

    /**
     * Only requests a separator when the menu already has items, which is why a separator can
     * never be the first entry.
     */
    public void refreshSeparator() {
        separatorPending = menu.getItemCount() > 0;
    }

    public void addDefaultItem(@NotNull Action action) {
        insertItem(action, true);
    }

    public void addItem(@NotNull Action action) {
        insertItem(action, false);
    }

    public void addHeader(String label) {
        // A null or blank label fails the assertion before any translation is attempted.
        Assertions.assertTrue(StringUtil.trimToNull(label) != null);
        String text = Localizer.translateRequired(label, ElementKind.menuItem, menu.getShell());

        // When the platform shows accelerators separately, only the label before the tab is
        // mnemonic-escaped and the accelerator text is kept verbatim, e.g. "Open\tCtrl+O" becomes
        // the escaped "Open" followed by "\tCtrl+O".
        int tabGap = text.indexOf('\t');
        if (Platform2.separatesAccelerators() && tabGap >= 0) {
            text = MnemonicText.escape(text.substring(0, tabGap)) + text.substring(tabGap);
        }
        else {
            text = MnemonicText.escape(text);
        }

        flushSeparator();
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        // Headers are disabled push items, so they display but cannot be chosen.
        item.setEnabled(false);
    }

    @NotNull
    public Menu getMenu() {
        // Submenu builders carry a parentItem and must not hand out their menu through this path.
        Assertions.assertTrue(parentItem == null);
        pruneEmptySubmenus();
        return menu;
    }

    @Nullable
    public Menu disposeIfEmpty() {
        // Disposing the parent item as well keeps the enclosing menu from showing a cascade entry
        // with nothing behind it; null tells the caller the menu is gone.
        if (isEmpty()) {
            menu.dispose();
            if (parentItem != null) {
                parentItem.dispose();
            }
            return null;
        }
        return menu;
    }

    private void pruneEmptySubmenus() {
        // An empty menu has nothing to prune and its item registry is left untouched.
        if (menu.getItemCount() == 0) {
            return;
        }
        for (MenuBuilder submenu : items) {
            // An empty submenu loses its cascade item rather than being recursed into; non-empty
            // ones are pruned depth first.
            if (submenu.menu.getItemCount() == 0) {
                submenu.parentItem.dispose();
                continue;
            }
            submenu.pruneEmptySubmenus();
        }
        itemRegistry.refresh();
    }

    private void insertItem(Action action, boolean isDefault) {
        flushSeparator();
        MenuItem item = createItem(action);
        itemRegistry.add(item);
        if (isDefault) {
            // A second default item fails the assertion, so at most one addDefaultItem call per
            // menu is allowed.
            Assertions.assertTrue(menu.getDefaultItem() == null, "only one default menu item allowed");
            menu.setDefaultItem(item);
        }
    }

    private MenuItem createItem(Action action) {
        return alternateStyle
            ? ActionControls.addLinkedMenuItem(action, menu)
            : ActionControls.addMenuItem(action, menu);
    }

    /**
     * Called before every new entry so a pending separator lands between groups, never at the end.
     */
    private void flushSeparator() {
        if (!separatorPending) {
            return;
        }
        new MenuItem(menu, SWT.SEPARATOR);
        separatorPending = false;
    }
}
