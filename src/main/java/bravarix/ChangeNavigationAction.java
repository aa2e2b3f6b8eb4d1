/*
 * Toolbar-style action that steps through a ChangeSet one change back or forward. It is built only
 * through the two factory methods, which fix the step at -1 or +1. It listens to the change set,
 * so its enabled state is refreshed whenever the set reports a change. When a step fails, it shows
 * a message and beeps.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

class ChangeNavigationAction extends Action {
    public static Action createPrevious(@NotNull ChangeSet changes) {
        return new ChangeNavigationAction(changes, -1, Icons.previousChangeIcon(), "Go to previous change.");
    }

    public static Action createNext(@NotNull ChangeSet changes) {
        return new ChangeNavigationAction(changes, 1, Icons.nextChangeIcon(), "Go to next change.");
    }

    private final ChangeSet changes;
    private final int direction;

    private ChangeNavigationAction(@NotNull ChangeSet changes, int direction, @NotNull Image image, @NotNull String text) {
        // A step is exactly one change, so only -1 and 1 pass this check.
        Assertions.assertTrue(Math.abs(direction) == 1);

        this.changes = changes;
        this.direction = direction;

        this.setIcon(image);
        this.setName(text);
        this.setToolTip(text);

        changes.addListener((ChangeListener4)e -> {
            this.updateEnabled();
        });

        this.updateEnabled();
    }

    @Override
    protected final boolean isAvailable() {
        return this.changes.hasNext();
    }

    @Override
    protected final void doPerform() {
        // A successful navigation ends the action; the message and the beep come only when
        // tryNavigate returns false.
        if(this.changes.tryNavigate(this.direction)) return;

        this.changes.showMessage(this.direction, "No more changes.");
        UiThread.beep();
    }
}
