/*
 * Runs a ProgressTask with a handle and a monitor, calls finish on the monitor whatever the task
 * does, and then passes any non-null UiAction to the callback.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

final public class TaskRunnable implements Runnable {
    private final ProgressTask task;
    private final ProgressHandle context;
    private final ProgressMonitor2 monitor;
    private final UiActionHandler callback;

    public TaskRunnable(@NotNull final ProgressTask task,
                        @NotNull final ProgressHandle context,
                        @NotNull final ProgressMonitor2 monitor,
                        @NotNull final UiActionHandler callback) {
        this.task = task;
        this.context = context;
        this.monitor = monitor;
        this.callback = callback;
    }

    @Override
    public void run() {
        UiAction result = null;
        try {
            result = task.run(context, monitor);
        } catch (final AlreadyDoneException ignored) {
        } finally {
            // In finally, so finish runs before the callback and even if the task throws.
            monitor.finish();
        }

        // A null result, also after AlreadyDoneException, skips the callback.
        if (result != null)
            callback.handle(result);
    }
}
