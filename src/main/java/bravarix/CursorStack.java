/*
 * Collects cursor requests, kept sorted by descending priority, and a list of targets. Whenever a
 * request's busy state changes, refresh takes the cursor of the first busy request, or null when
 * none is busy, and applies it to every target. showBusy builds a single-control stack and returns
 * a request that stays idle until its onChanged(true) is called on the UI thread.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Manages cursor requests from multiple sources and applies them to registered controls. */
public final class CursorStack {
    /** Creates a new CursorStack, adds the specified control to it and returns a wait cursor request. */
    public static ToggleListener showBusy(@NotNull Control control) {
        return showBusy(SWT.CURSOR_WAIT, control);
    }

    /**
     * Creates a new CursorStack, adds the specified control to it and returns a request for the given cursor.
     */
    public static ToggleListener showBusy(int cursorId, @NotNull Control control) {
        CursorStack cursorStack = new CursorStack();
        cursorStack.addControl(control);
        return cursorStack.newRequest(cursorId);
    }

    final private List/* <CursorRequest> */requests = new ArrayList();
    final private List/* <Object> */controls = new ArrayList(1);

    public CursorStack() {
    }

    public @NotNull ToggleListener newRequest(int cursorId) {
        // Requests default to priority 0.
        return newRequest(cursorId, 0);
    }

    public @NotNull ToggleListener newRequest(int cursorId, int priority) {
        return addRequest(UiThread.getCursor(cursorId), priority);
    }

    public void addControl(@NotNull Control control) {
        // A control may be added only once, and it takes the current cursor immediately, which is
        // null if nothing is busy.
        Assertions.assertTrue(!controls.contains(control));
        controls.add(control);
        applyCursor(control, currentCursor());
    }

    private @NotNull CursorRequest addRequest(@Nullable Cursor cursor, int priority) {
        CursorRequest request = new CursorRequest(this, priority, cursor);
        requests.add(request);
        // List.sort is stable, so among equal priorities the earlier request stays first and wins
        // when both are busy.
        if (requests.size() > 1) {
            // highest priority first
            requests.sort((Comparator<CursorRequest>) (a, b) -> -CompareUtil.compare(a.priority, b.priority));
        }
        return request;
    }

    /* package */ final void refresh() {
        Cursor cursor = currentCursor();
        for (Iterator iterator = controls.iterator(); iterator.hasNext(); ) {
            Object obj = iterator.next();
            applyCursor(obj, cursor);
        }
    }

    private void applyCursor(@NotNull Object obj, @Nullable Cursor cursor) {
        if (obj instanceof Control) {
            Control control = (Control) obj;
            // Disposed controls are skipped but stay in the list.
            if (control.isDisposed()) {
                return;
            }
            control.setCursor(cursor);
        } else if (obj instanceof CursorRequest) {
            CursorRequest request = (CursorRequest) obj;
            request.cursor = cursor;
            request.onChanged(cursor != null);
        }
    }

    private @Nullable Cursor currentCursor() {
        for (Iterator requestIter = requests.iterator(); requestIter.hasNext(); ) {
            CursorRequest request = (CursorRequest) requestIter.next();
            // The first busy request wins even if its cursor is null, so lower requests are not
            // consulted.
            if (request.busy) {
                return request.cursor;
            }
        }
        return null;
    }
}
