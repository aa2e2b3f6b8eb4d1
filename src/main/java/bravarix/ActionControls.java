/*
 * Builds SWT buttons, menu items and tool items from an Action and keeps each widget in step with
 * it. Each factory method creates the widget and attaches a property listener, either
 * ButtonBinding, MenuItemBinding or an inline listener for tool items, so later action changes
 * reach the widget. It also adds a selection listener that logs the click and then calls
 * action.run(). The click log says where the widget sits: logClick walks the shell's parent chain,
 * and appendMenuPath rebuilds a menu item's menu path.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActionControls {

    @NotNull
    public static Button createChooserButton(@NotNull Action action, @NotNull Composite parent) {
        // The style comes from ControlFactory, depending on whether the action is a toggle. The
        // binding uses inlineIcon false, so ButtonBinding always sets both the name text and the
        // image.
        Button result = ControlFactory.createButton(action.isToggle(), parent);
        ButtonBinding.bind(result, action, false);
        result.addListener(SWT.Selection, e -> {
            logClick("button '" + result.getText() + "'", result);
            action.run();
        });
        return result;
    }

    @NotNull
    public static Button createButton(@NotNull Action action, @NotNull Composite parent) {
        // The action must have a name here. This flat button is bound with inlineIcon true, so
        // ButtonBinding may show only the image, with the name as tooltip.
        Assertions.check((Object) action.getName());
        Button result = new Button(parent, SWT.FLAT);
        ButtonBinding.bind(result, action, true);
        result.addListener(SWT.Selection, e -> {
            logClick("button " + result.getText(), result);
            action.run();
        });
        return result;
    }

    @NotNull
    public static MenuItem addMenuItem(@NotNull Action action, @NotNull Menu parent) {
        // The item is appended at the end of the menu. A negative count is logged with a stack
        // trace, and the item goes to index 0 instead, so this path never passes a negative index
        // on.
        final int itemCount = parent.getItemCount();
        if (itemCount < 0) {
            Logger logger = LoggerFactory.getLogger("actionControls");
            logger.error("Negative item count " + itemCount, new Throwable());
            return addMenuItem(action, parent, 0);
        }
        return addMenuItem(action, parent, itemCount);
    }

    @NotNull
    public static MenuItem addMenuItem(@NotNull Action action, @NotNull Menu parent, int index) {
        return createMenuItem(action, parent, index, false);
    }

    @NotNull
    public static MenuItem addLinkedMenuItem(@NotNull final Action action, @NotNull Menu parent) {
        return createMenuItem(action, parent, parent.getItemCount(), true);
    }

    public static void addToolItem(@NotNull final Action action, boolean forceText, @NotNull final ToolBar bar) {
        Image image = action.getImage();
        final MenuFiller menuFiller = action.getMenuFiller();

        int flags;
        if (action.isToggle()) {
            // A toggle may not also have a drop-down menu, because a tool item has one style:
            // RADIO or CHECK for toggles, DROP_DOWN when a menu filler exists, and PUSH otherwise.
            Assertions.check(menuFiller == null);
            flags = action.isRadio() ? SWT.RADIO : SWT.CHECK;
        } else if (menuFiller != null) {
            flags = SWT.DROP_DOWN;
        } else {
            flags = SWT.PUSH;
        }

        final ToolItem item = new ToolItem(bar, flags);
        item.setImage(image);
        item.setDisabledImage(action.getDisabledImage());
        // Text is set when it is forced or when there is no image. setToolItemText throws if the
        // action has no icon text.
        if (forceText || image == null) {
            setToolItemText(action, item, image);
        }
        item.setToolTipText(action.getToolTipText());
        if (action.isToggle()) {
            item.setSelection(action.isSelected());
        }
        item.setEnabled(action.isEnabled());

        PropertyListener listener = propertyName -> {
            if (item.isDisposed()) {
                return;
            }

            // ToolTip and Keystroke both refresh the tooltip through the final else. icon swaps
            // both images, IconText goes through ToolItemUpdater, and any other property name is
            // ignored. Disposed items are skipped because the listener is held by the action, not
            // by the item.
            if ("Enabled".equals(propertyName)) {
                item.setEnabled(action.isEnabled());
            } else if ("Selected".equals(propertyName)) {
                item.setSelection(action.isSelected());
            } else if (!"ToolTip".equals(propertyName) && !"Keystroke".equals(propertyName)) {
                if ("icon".equals(propertyName)) {
                    item.setImage(action.getImage());
                    item.setDisabledImage(action.getDisabledImage());
                } else if ("IconText".equals(propertyName)) {
                    ToolItemUpdater.update(item, action);
                }
            } else {
                item.setToolTipText(action.getToolTipText());
            }
        };
        action.addPropertyListener(listener);

        Listener selectionListener = event -> {
            if (event.type == SWT.Selection) {
                // On a DROP_DOWN item, a click on the arrow opens the filler's popup menu instead
                // of running the action; a click on the body still runs it.
                if (menuFiller != null && event.detail == SWT.ARROW) {
                    PopupMenus.showToolItemPopup(item, menuFiller, bar.getShell());
                    return;
                }
                logClick("toolbar button", bar);
                action.run();

            } else if (event.type == SWT.Dispose) {
                // The same listener is registered for Dispose, so the property listener is
                // detached from the action once the tool item goes away.
                action.removePropertyListener(listener);
            }
        };
        item.addListener(SWT.Selection, selectionListener);
        item.addListener(SWT.Dispose, selectionListener);
    }

    public static @Nullable Action getAction(@NotNull MenuItem menuItem) {
        // Reads back the action that createMenuItem stored under the ACTION key; items made
        // elsewhere carry no such data.
        Object value = menuItem.getData("ACTION");
        return Casts.cast(value, Action.class);
    }

    static String formatLabel(@NotNull String value, @NotNull ElementKind elementKind, @NotNull Action action, @Nullable Composite context) {
        final ChangeState changeState = action.getChangeState();
        // With the change state off, the label is returned unchanged. Otherwise Localizer gets the
        // id's raw value (null when the action has no id) and whether the state is changing.
        if (changeState == ChangeState.off) {
            return value;
        }

        ActionId actionId = action.getId();
        return Localizer.translateInternal(
                actionId != null ? actionId.getValue() : null,
                value,
                changeState == ChangeState.changing,
                elementKind,
                context
        );
    }

    private static void logClick(String what, Control source) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Clicked ");
        stringBuilder.append(what);
        // Each ancestor of the shell is described in turn, so a click in a dialog over a main
        // window logs the dialog, then " owner " and the main window.
        Shell shell = source.getShell();
        if (shell != null) {
            stringBuilder.append(" in window ");
            stringBuilder.append(DebugFlags.describe(shell));
            Composite owner = shell.getParent();
            while (owner != null) {
                stringBuilder.append(" owner ");
                stringBuilder.append(DebugFlags.describe(owner));
                owner = owner.getParent();
            }
        }
        Action.getLogger().info(stringBuilder.toString());
    }

    private static void setToolItemText(Action action, ToolItem item, @Nullable Image image) {
        String text = action.getIconText();
        if (text == null) {
            throw new ActionException("Action " + action.getId() + "/" + action.getName() + "/" + DebugFlags.describe(action) + " without icon text");
        }
        // Padding is skipped on macOS and when there is no image. The GC on the toolbar's shell is
        // used only to measure text extents.
        if (image != null && !Platform2.isMac()) {
            int imageHeight = image.getBounds().height;
            org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(item.getParent().getShell());
            Point size = gc.stringExtent(text);
            boolean append = true;
            // Pad with spaces, alternating sides, until the text is as wide as the image height plus the text height.
            while (size.x < imageHeight + size.y) {
                if (append) {
                    text = text + " ";
                } else {
                    text = " " + text;
                }
                // Example: an image height of 16 and a text height of 14 need the text to be at
                // least 30 wide. A 20-wide label gains spaces at its end, start, end and so on
                // until stringExtent reports 30 or more.
                append = !append;
                size = gc.stringExtent(text);
            }
            gc.dispose();
        }
        item.setText(formatLabel(text, ElementKind.menuItem, action, item.getParent()));
    }

    @NotNull
    private static MenuItem createMenuItem(@NotNull Action action, @NotNull Menu parent, int index, boolean useImage) {
        MenuItem result;
        // Only toggle actions get RADIO or CHECK style and an initial selection; plain actions
        // become PUSH items.
        if (!action.isToggle()) {
            result = new MenuItem(parent, SWT.PUSH, index);
        } else {
            if (action.isRadio()) {
                result = new MenuItem(parent, SWT.RADIO, index);
                result.setSelection(action.isSelected());
            } else {
                result = new MenuItem(parent, SWT.CHECK, index);
                result.setSelection(action.isSelected());
            }
        }
        result.setData("ACTION", action);
        MenuItemBinding.bind(result, action, useImage);

        result.addListener(SWT.Selection, e -> {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Clicked menu item");
            // The path starts right after "Clicked menu item", so parent item texts are inserted
            // before any window suffix that appendMenuPath appends.
            appendMenuPath(result, stringBuilder.length(), stringBuilder);
            Action.getLogger().info(stringBuilder.toString());
            action.run();
        });

        return result;
    }

    // Inserts the texts of the parent menu items at insertPos and appends where the menu is shown.
    private static void appendMenuPath(MenuItem menuItem, int insertPos, StringBuilder stringBuilder) {
        final Menu parent = menuItem.getParent();
        if ((parent.getStyle() & SWT.BAR) != 0) {
            stringBuilder.append(" from menu in window ");
            stringBuilder.append(DebugFlags.describe(parent.getShell()));
        } else {
            MenuItem parentItem = parent.getParentItem();
            if (parentItem != null) {
                // append is true only on the first level, before any parent text was inserted.
                // Deeper levels insert a '|' separator and then their own text at the same
                // position, so outer menus end up first. Example: an item under Edit > Sub in a
                // menu bar yields "Clicked menu item in Edit|Sub from menu in window …".
                boolean append = insertPos == stringBuilder.length();
                if (!append) {
                    stringBuilder.insert(insertPos, '|');
                }
                stringBuilder.insert(insertPos, parentItem.getText());
                appendMenuPath(parentItem, insertPos, stringBuilder);
                if (append) {
                    stringBuilder.insert(insertPos, " in ");
                }
            } else {
                // A menu that is neither a bar nor a submenu is a pop-up; with no parent
                // decorations it is reported as the application menu.
                Decorations shell = parent.getParent();
                if (shell != null) {
                    stringBuilder.append(" from context menu in window ");
                    stringBuilder.append(DebugFlags.describe(shell.getShell()));
                } else {
                    stringBuilder.append(" from application menu");
                }
            }
        }
    }

}
