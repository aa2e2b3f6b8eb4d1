/*
 * An ActionContext that opens dialogs over a window's shell while that shell exists, and hands
 * every other question to the host context.
 */
package bravarix;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens dialogs over a window while it is open, and otherwise where its host opens them.
 */
public final class DialogContext implements ActionContext {
    private final AppWindow owner;
    private final ActionContext host;

    public DialogContext(@NotNull AppWindow owner, @NotNull ActionContext host) {
        this.owner = owner;
        this.host = host;
    }

    @Override
    @Nullable
    public Shell resolveShell() {
        Shell shell = owner.getShell();
        // Once the window has no shell or its shell is disposed, dialogs go to the host's shell
        // instead.
        return shell != null && !shell.isDisposed() ? shell : host.resolveShell();
    }

    @Override
    public boolean isGlobal() {
        // The remaining methods delegate to the host without change.
        return host.isGlobal();
    }

    @Override
    public boolean accepts(@NotNull Dialog dialog) {
        return host.accepts(dialog);
    }

    @Override
    public void onTaskStarted(@NotNull Dialog dialog) {
        host.onTaskStarted(dialog);
    }
}
