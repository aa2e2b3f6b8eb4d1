/*
 * Base class for UI commands. run() first checks that it is on the UI thread and that the action
 * is enabled. It then updates the selection of toggle and radio actions, logs a description
 * through the shared static performer, and finally calls the subclass's doPerform(). Display
 * properties (id, name, tooltip, icon, icon text, keystroke) and the selection flags are changed
 * through setters that notify registered PropertyListeners with a property name, and only when the
 * value actually differs. The enabled flag is derived: updateEnabled() recomputes it from the user
 * flag and the overridable isAvailable(). Setters and run() must be called on the UI thread.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Action implements Runnable {
    /**
     * One performer is shared by every Action; setPerformer replaces it for all of them, and run()
     * uses whichever one is installed at that moment.
     */
    private static ActionPerformer performer = ActionPerformer.DEFAULT;

    public static ActionPerformer getPerformer() {
        return performer;
    }

    public static void setPerformer(final ActionPerformer performer) {
        Action.performer = performer;
    }

    protected abstract void doPerform();

    /**
     * Null counts as size 0; otherwise the action's own getSize() is used, which stays 0 unless a
     * subclass overrides it.
     */
    public static int sizeOf(@Nullable final Action action) {
        return action == null ? 0 : action.getSize();
    }

    static Logger getLogger() {
        return LoggerFactory.getLogger("q.action");
    }

    /**
     * Raw list of PropertyListener; registration order is notification order.
     */
    private final List listeners = new ArrayList(2);

    private ActionId id;
    private String name;
    private String iconText;
    private String toolTip;
    private Image icon;
    private Descriptor keystroke;

    private boolean selectable;
    private boolean selected;
    private boolean radioStyle;

    /**
     * enabled is the derived value that run() checks; userEnabled is the external switch that
     * updateEnabled() combines with isAvailable().
     */
    private boolean enabled = true;
    private boolean userEnabled = true;

    /**
     * Kept for subclasses through getUpdatePolicy(); Action itself never reads it.
     */
    private UpdatePolicy updatePolicy = UpdatePolicy.constant;

    protected Action() {
    }

    protected Action(final String name) {
        setName(name);
    }

    /**
     * Performs the action.
     */
    @Override
    public final void run() {
        UiThread.assertUiThread();
        if (!enabled)
            return;

        // A radio action that is already selected does nothing: no change event, no log line and
        // no doPerform().
        if (selectable && radioStyle && selected)
            return;

        // Selection changes before doPerform(), so the subclass sees the new state. A radio action
        // that reaches here is unselected, so it ends selected with one "Selected" event; a plain
        // toggle flips its flag.
        if (selectable && isToggleable()) {
            if (radioStyle) {
                setChecked(false);
                setChecked(true);
            } else
                setChecked(!isSelected());
        }

        // The description is logged through the performer before the subclass work runs.
        performer.perform(getLogger(), describeAction());
        doPerform();
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Only used if selectable.
     */
    protected boolean isToggleable() {
        return true;
    }

    public final Descriptor getShortcut() {
        return keystroke;
    }

    public void setKeystroke(@Nullable final Descriptor keystroke) {
        UiThread.assertUiThread();

        if (Objects.equals(keystroke, this.keystroke))
            return;

        this.keystroke = keystroke;
        fireChange("Keystroke");
    }

    public final boolean isToggle() {
        return selectable;
    }

    public final void setSelectable(final boolean selectable) {
        UiThread.assertUiThread();
        if (selectable == this.selectable)
            return;
        this.selectable = selectable;
        fireChange("Selectable");
    }

    /**
     * Whether it is not possible to unselect an item (only relevant if
     * {@link #isToggle} is on).
     */
    public final boolean isRadio() {
        return radioStyle;
    }

    public final void setRadioStyle(final boolean radioStyle) {
        UiThread.assertUiThread();
        if (radioStyle == this.radioStyle)
            return;

        this.radioStyle = radioStyle;
        fireChange("RadioStyle");
    }

    public final boolean isSelected() {
        // Reading or writing the selection is only valid on selectable actions, which is checked
        // with Assertions.check.
        Assertions.check(selectable, "must be selectable");
        return selected;
    }

    public final void setChecked(final boolean selected) {
        UiThread.assertUiThread();
        Assertions.check(selectable, "must be selectable");

        if (this.selected == selected)
            return;

        this.selected = selected;
        fireChange("Selected");
    }

    /**
     * Non-tooltiped actions must not return icons.
     */
    @Nullable
    public final Image getImage() {
        return icon;
    }

    public void setIcon(@Nullable final Image icon) {
        UiThread.assertUiThread();
        // Icons compare by identity rather than equals. The property name is fired as "icon" in
        // lowercase, and listeners receive that exact spelling.
        if (this.icon == icon)
            return;

        this.icon = icon;
        fireChange("icon");
    }

    @Nullable
    public final Image getDisabledImage() {
        return icon != null ? UiThread.getFonts().toGrayscale(icon) : null;
    }

    @Nullable
    /* package */final Image getDisplayIcon() {
        // Scaled through the UI resources only when an icon is set and the platform has image
        // support; otherwise null, even when an icon is set.
        return icon != null && Platform2.hasImageSupport() ? UiThread.getFonts().scaleImage(icon) : null;
    }

    /**
     * May return null if the action does not have name.
     */
    public final String getName() {
        return name;
    }

    public void setName(@Nullable final String name) {
        UiThread.assertUiThread();
        if (Objects.equals(this.name, name))
            return;

        this.name = name;
        fireChange("Name");
    }

    /**
     * May return null if the action does not have tooltip.
     */
    public final String getToolTip() {
        return toolTip;
    }

    public void setToolTip(@Nullable final String toolTip) {
        UiThread.assertUiThread();
        if (Objects.equals(this.toolTip, toolTip))
            return;

        this.toolTip = toolTip;
        fireChange("ToolTip");
    }

    /**
     * Returns the tooltip text with the keystroke appended.
     */
    @Nullable
    public String getToolTipText() {
        String text = toolTip;
        // A tooltip "Commit" with a keystroke labelled L gives "Commit   L". With no tooltip the
        // result is null, even when a keystroke exists.
        if (text != null && keystroke != null)
            text += "   " + keystroke.getLabel();
        return text;
    }

    @Nullable
    public String getIconText() {
        return iconText;
    }

    public void setIconText(@Nullable final String iconText) {
        UiThread.assertUiThread();
        if (Objects.equals(this.iconText, iconText))
            return;

        this.iconText = iconText;
        fireChange("IconText");
    }

    @Nullable
    public final ActionId getId() {
        return id;
    }

    public void setId(final ActionId id) {
        UiThread.assertUiThread();
        if (Objects.equals(this.id, id))
            return;

        this.id = id;
        fireChange("ID");
    }

    public final void setEnabled(final boolean userEnabled) {
        if (this.userEnabled == userEnabled)
            return;

        // updateEnabled() runs right away and asserts the UI thread, so this method must also be
        // called there.
        this.userEnabled = userEnabled;
        updateEnabled();
    }

    protected boolean isAvailable() {
        return true;
    }

    /**
     * Recomputes the enabled state from the user flag and
     * {@link #isAvailable()}.
     */
    public void updateEnabled() {
        UiThread.assertUiThread();
        // Example: userEnabled true but isAvailable() false gives false. The "Enabled" event and
        // the onEnabledChanged() hook fire only when the result differs from the stored value, and
        // the hook runs after the listeners.
        final boolean enabled = userEnabled && isAvailable();

        if (this.enabled == enabled)
            return;

        this.enabled = enabled;
        fireChange("Enabled");
        onEnabledChanged();
    }

    public final void updateEnabledLater() {
        // Queues the same recomputation with UiThread.runLater instead of running it now.
        UiThread.runLater(() -> updateEnabled());
    }

    protected void onEnabledChanged() {
    }

    /**
     * The listener must not be registered yet.
     */
    public void addPropertyListener(@NotNull final PropertyListener listener) {
        // Registering a duplicate, or removing an unknown listener, is checked by Assertions.check
        // using the list's equals test.
        Assertions.check(!listeners.contains(listener));
        listeners.add(listener);
    }

    /**
     * The listener must be registered.
     */
    public void removePropertyListener(@NotNull final PropertyListener listener) {
        Assertions.check(listeners.contains(listener));
        listeners.remove(listener);
    }

    @Nullable
    public MenuFiller getMenuFiller() {
        return null;
    }

    @NotNull
    public ChangeState getChangeState() {
        return ChangeState.on;
    }

    /**
     * Fires "Selected" without comparing or changing the stored flag.
     */
    protected final void notifyChanged() {
        fireChange("Selected");
    }

    public int getSize() {
        return 0;
    }

    @NotNull
    protected final UpdatePolicy getUpdatePolicy() {
        return updatePolicy;
    }

    protected final void setUpdatePolicy(@NotNull final UpdatePolicy updatePolicy) {
        this.updatePolicy = updatePolicy;
    }

    private void fireChange(@NotNull final String property) {
        // Iterates over a snapshot array, so listeners may add or remove listeners while being
        // notified. An exception from one listener is reported, and the remaining listeners are
        // still called.
        for (final PropertyListener listener : (PropertyListener[]) listeners
                .toArray(new PropertyListener[0])) {
            try {
                listener.propertyChanged(property);
            } catch (final Exception e) {
                Assertions.report(e);
            }
        }
    }

    private String describeAction() {
        final StringBuilder builder = new StringBuilder();

        builder.append("Performing '");
        // The class-name prefix is left out in quiet mode.
        if (!DebugFlags.isQuiet()) {
            builder.append(getClass().getName());
            builder.append(" - ");
        }

        if (id != null) {
            builder.append(id);
        }
        if (name != null) {
            if (id != null)
                appendSeparator(builder);
            builder.append(name);
        }
        if (toolTip != null) {
            if (id != null || name != null)
                appendSeparator(builder);
            builder.append(toolTip);
        }
        // Only when id, name and tooltip are all null does the icon text, or '@' plus the class
        // name, identify the action.
        if (name == null && toolTip == null && id == null) {
            // nothing found by name nor tooltip
            if (iconText != null)
                builder.append(iconText);
            else {
                builder.append('@');
                builder.append(getClass().getName());
            }
        }
        builder.append("'");
        return builder.toString();
    }

    private void appendSeparator(final StringBuilder builder) {
        if (builder.length() > 0)
            builder.append(", ");
    }
}
