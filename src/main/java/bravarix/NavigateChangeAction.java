/*
 * Previous or next change navigation across four views: commits, files, diffs and blames.
 * doPerform picks the first view in that order that has somewhere to go, skipping the commit and
 * file views when the diff or blame pane has focus, and the diff view when the blame pane has
 * focus. If the chosen view cannot move, it shows "No more changes." Focus changes in the first
 * three views re-evaluate whether the action is enabled.
 */
package bravarix;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class NavigateChangeAction extends Action implements FocusListener
{
    private final BlameView commits;
    private final BlameView3 files;
    private final OriginComparePane diffs;
    private final LeftTreeModel blames;
    /**
     * -1 for previous, 1 for next; it is passed unchanged to tryNavigate and showMessage.
     */
    private final int direction;

    public static Action createPrevious(BlameView commits, BlameView3 files, OriginComparePane diffs, LeftTreeModel blames)
    {
        return new NavigateChangeAction(commits, files, diffs, blames, -1);
    }

    public static Action createNext(BlameView commits, BlameView3 files, OriginComparePane diffs, LeftTreeModel blames)
    {
        return new NavigateChangeAction(commits, files, diffs, blames, 1);
    }

    private NavigateChangeAction(BlameView commits, BlameView3 files, OriginComparePane diffs, LeftTreeModel blames, int direction)
    {
        this.commits = commits;
        this.files = files;
        this.diffs = diffs;
        this.blames = blames;
        this.direction = direction;

        commits.addFocusListener(this);
        files.addFocusListener(this);
        diffs.addFocusListener(this);

        // Sets the initial enabled state; after that, only focus events on the three listened
        // views update it.
        updateEnabled();
    }

    @Override
    protected boolean isAvailable()
    {
        // Enabled whenever any view reports hasNext, whichever pane has focus.
        return commits.hasNext() || files.hasNext() || diffs.hasNext() || blames.hasNext();
    }

    @Override
    protected final void doPerform()
    {
        // A focused diff or blame pane takes precedence over the commit and file lists.
        final boolean paneFocused = diffs.isFocused() || blames.isFocused();
        if (commits.hasNext() && !paneFocused)
        {
            if (commits.tryNavigate(direction))
            {
                return;
            }
            // Reached only when navigation failed, so the message is shown on the view that was
            // tried.
            commits.showMessage(direction, "No more changes.");
        }
        else if (files.hasNext() && !paneFocused)
        {
            if (files.tryNavigate(direction))
            {
                return;
            }
            files.showMessage(direction, "No more changes.");
        }
        else if (diffs.hasNext() && !blames.isFocused())
        {
            if (diffs.tryNavigate(direction))
            {
                return;
            }
            diffs.showMessage(direction, "No more changes.");
        }
        else if (blames.hasNext())
        {
            if (blames.tryNavigate(direction))
            {
                return;
            }
            blames.showMessage(direction, "No more changes.");
        }

        // Runs after a "No more changes." message or when no view qualified; a successful
        // navigation returns before this.
        UiThread.processEvents();
    }

    public void focusGained(FocusEvent e)
    {
        updateEnabled();
    }

    public void focusLost(FocusEvent e)
    {
        updateEnabled();
    }
}
