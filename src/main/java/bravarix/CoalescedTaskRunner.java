/*
 * Timer task for WidgetTimer: it runs doUpdate only while it is still the pending task and the
 * widget is alive, then reschedules if dirty was set.
 */
package bravarix;

class CoalescedTaskRunner implements Runnable
{
    final WidgetTimer owner;

    CoalescedTaskRunner(WidgetTimer owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        synchronized (owner)
        {
            // A stale runner replaced by cancel or a newer schedule exits here.
            if (owner.pendingTask != this)
            {
                return;
            }
            owner.pendingTask = null;
        }

        if (owner.isWidgetDisposed())
        {
            return;
        }

        owner.doUpdate();

        synchronized (owner)
        {
            if (owner.dirty)
            {
                owner.schedule(false);
            }
        }
    }
}
