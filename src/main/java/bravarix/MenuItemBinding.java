/*
 * Keeps an SWT menu item in step with an action: its enabled state, selection, label with shortcut
 * text, accelerator and, optionally, its icon. The constructor applies the current state once, and
 * propertyChanged updates only the part named by each change. The listener removes itself on the
 * first change after the item is disposed. In debug mode it also logs actions whose tooltip equals
 * their name or lacks a final period.
 */
package bravarix;

import java.util.Objects;

import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

final class MenuItemBinding implements PropertyListener {

    private static final Logger LOG = LoggerFactory.getLogger("q.actions");

    private final MenuItem menuItem;
    private final Action action;
    private final boolean withIcon;

    public static void bind(@NotNull MenuItem menuItem, @NotNull Action action, boolean withIcon) {
        action.addPropertyListener(new MenuItemBinding(menuItem, action, withIcon));
    }

    private MenuItemBinding(@NotNull MenuItem menuItem, @NotNull Action action, boolean withIcon) {
        this.menuItem = menuItem;
        this.action = action;
        this.withIcon = withIcon;

        menuItem.setEnabled(action.isEnabled());
        if (action.isToggle()) {
            menuItem.setSelection(action.isSelected());
        }

        String name = action.getName();
        String tooltip = action.getToolTip();

        // updateAccelerator also rewrites the label, since the shortcut text is part of it.
        updateAccelerator();
        updateIcon();

        if (DebugFlags.isDebug()) {
            if (Objects.equals(name, tooltip)) {
                LOG.error("action '" + DebugFlags.describe(action) + "': same name and tooltip ('" + name + "')");
            } else if (!Objects.equals(tooltip, "") && tooltip != null && !tooltip.endsWith(".")) {
                LOG.error("tooltip for '" + DebugFlags.describe(action) + "' ('" + name + "') does not end with period");
            }
        }
    }

    @Override
    public void propertyChanged(@NotNull String name) {
        if (menuItem.isDisposed()) {
            action.removePropertyListener(this);
            return;
        }

        // A Name change rewrites only the label; a Keystroke change rewrites both the label and
        // the accelerator.
        if (name.equals("Keystroke")) {
            updateAccelerator();
        } else if (name.equals("Enabled")) {
            menuItem.setEnabled(action.isEnabled());
        } else if (name.equals("Name")) {
            updateLabel();
        } else if (name.equals("icon")) {
            updateIcon();
        } else if (name.equals("Selected")) {
            boolean selection = action.isSelected();
            menuItem.setSelection(selection);
        } else if (name.equals("Selectable")) {
            throw new ActionException("The Selectable option must not be switched after having created components from the action!");
        }
    }

    private void updateIcon() {
        if (!withIcon) {
            return;
        }

        menuItem.setImage(action.getImage());
    }

    private void updateAccelerator() {
        int flags = updateLabel();
        AcceleratorUpdater.update(menuItem, flags);
    }

    private int updateLabel() {
        Descriptor stroke = action.getShortcut();
        // flags combine the stroke's modifiers and key code, and are 0 without a shortcut. The
        // shortcut label is shown as the item's description only when flags are non-zero.
        int flags = stroke != null ? stroke.getModifiers() | stroke.getKeyCode() : 0;
        try {
            final MnemonicText updatedText = new MnemonicText();
            // The label is rebuilt from the item's current text parsed into MnemonicText, with the
            // action name (empty when null) as its text.
            updatedText.parse(menuItem.getText());
            updatedText.setText(StringUtil.nullToEmpty(action.getName()));
            updatedText.setDescription(flags != 0 ? stroke.getLabel() : "");
            final String label = updatedText.toDisplayString();
            menuItem.setText(ActionControls.formatLabel(label, ElementKind.menuItem, action, menuItem.getParent().getShell()));
        } catch (ActionException cause) {
            throw new ActionException(String.valueOf(stroke), cause);
        }
        return flags;
    }

}
