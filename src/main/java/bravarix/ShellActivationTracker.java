/*
 * Follows which shell is active across the whole display and notifies listeners only when it
 * actually changes. Display filters catch Activate and Deactivate for every shell: activation is
 * applied at once, while deactivation is rechecked later through asyncExec against the display's
 * active shell. Both paths store their result in pendingShell and call updateActivation, which
 * compares it with activeShell, notifies listeners with the old and new shell, then adopts the new
 * one.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class ShellActivationTracker {

    private static final Logger log = LoggerFactory.getLogger("q.swt.shellActivation");

    private final Display display;
    private final List<ShellActivationListener> listeners = new ArrayList<>();

    /**
     * activeShell is the last shell reported to listeners; pendingShell is the candidate set by
     * the latest event.
     */
    private Shell activeShell;
    private Shell pendingShell;

    ShellActivationTracker(@NotNull Display display) {
        this.display = display;

        Listener listener = event -> {
            if (!(event.widget instanceof Shell)) {
                return;
            }
            Shell shell = (Shell)event.widget;
            if (event.type == SWT.Activate) {
                onShellActivated(shell);
            }
            else if (event.type == SWT.Deactivate) {
                onShellDeactivated(shell);
            }
        };

        // Filters see these events for every widget before normal listeners, so no per-shell
        // registration is needed.
        display.addFilter(SWT.Activate, listener);
        display.addFilter(SWT.Deactivate, listener);
    }

    public void addListener(@NotNull ShellActivationListener listener) {
        listeners.add(listener);
    }

    private void onShellActivated(Shell activated) {
        log.debug("shell activated " + describeShell(activated));
        // An activation wins immediately, even if a deactivation check is still queued.
        pendingShell = activated;
        updateActivation();
    }

    private void onShellDeactivated(Shell deactivated) {
        log.debug("shell deactivated " + describeShell(deactivated));
        // Deferring lets a following Activate of another shell arrive first; e.g. switching from A
        // to B reports A to B right away, and the later check finds B active, leaving activation
        // unchanged.
        display.asyncExec(() -> {
            Shell active = display.getActiveShell();
            // If the display still reports the deactivated shell, or none, activation is reported
            // as lost with null.
            pendingShell = active == deactivated ? null : active;
            updateActivation();
        });
    }

    private void updateActivation() {
        // Repeated events for the same shell produce no notification.
        if (activeShell == pendingShell) {
            log.info("Activation remains at " + describeShell(activeShell));
            return;
        }
        log.info("Activation change from " + describeShell(activeShell) + " to " + describeShell(pendingShell));
        for (ShellActivationListener listener : listeners) {
            // Listeners are notified while activeShell still holds the old value, which is only
            // replaced after all of them have run.
            listener.shellActivationChanged(activeShell, pendingShell);
        }
        activeShell = pendingShell;
    }

    /**
     * Null is logged as "null"; otherwise the shell text gets a debug suffix.
     */
    private String describeShell(Shell shell) {
        if (shell == null) {
            return "null";
        }
        return shell.toString() + DebugFlags.describeSuffix(shell);
    }
}
