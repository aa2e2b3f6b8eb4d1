package bravarix;

import org.eclipse.swt.graphics.Cursor;

/** An individual cursor request with priority and busy state. */
final class CursorRequest implements ToggleListener {
    final CursorStack owner;
    final int priority;
    Cursor cursor /* mutable */;

    /** Whether this specific request is currently requesting its cursor */
    boolean busy;

    CursorRequest(CursorStack owner, int priority, Cursor cursor) {
        this.owner = owner;
        this.priority = priority;
        this.cursor = cursor;
    }

    @Override
    public void onChanged(boolean busy) {
        UiThread.assertUiThread();

        if (busy == this.busy) {
            return;
        }

        this.busy = busy;
        owner.refresh();
    }
}
