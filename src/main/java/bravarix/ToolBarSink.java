/*
 * Base for toolbar sinks. addItem filters actions and hands the rest to insertItem. setCollapsed
 * and flushPending together track whether this sink itself has shown or hidden the toolbar through
 * setVisible.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public abstract class ToolBarSink {
    protected final boolean textRequired;

    private final boolean overflowEnabled;

    private transient boolean pendingHide;
    private transient boolean hiddenByUs;
    private transient boolean shownByUs;

    protected abstract void setVisible(boolean visible);

    protected abstract void insertItem(@NotNull Action item);

    protected ToolBarSink(final boolean textRequired, final boolean overflowEnabled) {
        this.textRequired = textRequired;
        this.overflowEnabled = overflowEnabled;
    }

    public final void addItem(@NotNull final Action action) {
        UiThread.assertUiThread();

        // An action with an icon is expected to have a tooltip. An action without icon text is
        // dropped when text is required or when it has no icon, for example an icon-only action in
        // a shell toolbar.
        if (action.getImage() != null)
            Assertions.notNull(action.getToolTip(), "tooltip expected");

        if (action.getIconText() == null
                && (textRequired || action.getImage() == null))
            return;

        // Every insert first applies a pending hide, if the toolbar was last hidden by this sink,
        // and then resets the flags so that hiddenByUs is true and shownByUs is false.
        flushPending();
        insertItem(action);
    }

    public final void setCollapsed(final boolean value) {
        UiThread.assertUiThread();

        // Collapsing with overflow enabled shows the toolbar once and cancels a pending hide;
        // otherwise a hide is queued unless this sink has shown the toolbar.
        if (value & overflowEnabled) {
            if (!shownByUs) {
                setVisible(true);
                shownByUs = true;
                hiddenByUs = false;
            }
            pendingHide = false;
        } else if (!shownByUs)
            pendingHide = true;
    }

    private void flushPending() {
        if (pendingHide) {
            if (hiddenByUs) {
                Assertions.checkTrue(Boolean.valueOf(!shownByUs));

                setVisible(false);
            }
            pendingHide = false;
        }
        shownByUs = false;
        hiddenByUs = true;
    }
}
