/*
 * Restores a shell the application brought forward when the display delivers an Activate event to
 * this listener, and calls onReopen when no shell exists at all. A static list shared by every
 * instance holds shells most-recent first: bringToFront moves a shell to the head and unregister
 * drops it. Subclasses supply onReopen, and install must be called before any events arrive.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public abstract class DockIconListener implements Listener {

    private static final Logger log = LoggerFactory.getLogger("dock.listener");

    /**
     * Raw list of Shell objects, most recently fronted first; every subclass instance reads and
     * prunes this same list.
     */
    private static final List shells = new ArrayList<>();

    /**
     * Removing first keeps each shell in the list at most once, so re-fronting a shell moves it to
     * index 0 instead of duplicating it.
     */
    public static void bringToFront(@NotNull Shell shell) {
        shells.remove(shell);
        shells.add(0, shell);
    }

    public static void unregister(@NotNull Shell shell) {
        shells.remove(shell);
    }

    private final @NotNull Display display;

    protected DockIconListener(@NotNull Display display) {
        this.display = display;
    }

    @Override
    public void handleEvent(Event event) {
        log.info("Dock icon clicked");
        // Walks shells newest first and stops at the first live one, so only that shell is
        // restored and activated; doit is cleared to show the event was handled here.
        Iterator iterator = shells.iterator();
        while (iterator.hasNext()) {
            Shell shell = (Shell)iterator.next();
            if (!shell.isDisposed()) {
                shell.setMinimized(false);
                shell.forceActive();
                event.doit = false;
                return;
            }
            // Disposed shells are pruned as they are met, so a later click skips them without
            // another lookup.
            iterator.remove();
            log.error("Shell is already disposed", new Throwable());
        }
        // No registered live shell: any other open shell on the display still counts as handled,
        // and onReopen runs only when the display has none at all.
        if (display.getShells().length > 0) {
            event.doit = false;
        }
        else {
            onReopen();
            event.doit = true;
        }
    }

    protected abstract void onReopen();

    public void install() {
        display.addListener(SWT.Activate, this);
    }
}
