/*
 * Turns repeated update requests for a widget into delayed doUpdate calls on the UI thread.
 * schedule posts, through asyncExec, a timer that runs a new CoalescedTaskRunner recorded as
 * pendingTask; only the runner still stored there does work, so cancel or a newer request silently
 * drops older ones. Shared fields are guarded by this object's monitor.
 */
package bravarix;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Encapsulates job execution into UI thread with throttling and
 * widget disposal protection.
 */
public abstract class WidgetTimer
{
    private int delay;
    private final boolean dirtyOnRequest;
    private final Widget widget;

    boolean dirty;
    Runnable pendingTask;

    protected WidgetTimer(int delay,
                          boolean dirtyOnRequest,
                          @NotNull Widget widget)
    {
        this.delay = delay;
        this.dirtyOnRequest = dirtyOnRequest;
        this.widget = widget;
    }

    public final void scheduleUpdate()
    {
        schedule(false);
    }

    public final void scheduleUpdateNow()
    {
        schedule(true);
    }

    public final void cancel()
    {
        synchronized (this)
        {
            pendingTask = null;
            dirty = false;
        }
    }

    final boolean isWidgetDisposed()
    {
        return widget.isDisposed();
    }

    protected abstract void doUpdate();

    final synchronized void schedule(boolean immediate)
    {
        // With dirtyOnRequest, a request arriving while doUpdate runs causes one more round
        // afterwards.
        dirty = dirtyOnRequest;

        // A normal request is dropped while one is pending; an immediate one replaces it but still
        // waits for the same delay.
        if (!immediate && pendingTask != null)
        {
            return;
        }

        final CoalescedTaskRunner task = new CoalescedTaskRunner(this);
        pendingTask = task;

        UiThread.runLater(() -> UiThread.timerExec(delay, task),
                () -> isWidgetDisposed());
    }
}
