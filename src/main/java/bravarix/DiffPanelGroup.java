/*
 * Combines four views of the frame into one DiffGroup: each setter forwards its call to all four
 * in a fixed order, and isDisposed reports true once any of them is disposed. Their GroupItems are
 * kept in an array watched by a GroupChangeWatcher. The watcher calls fireChanged on every change
 * of the active editor, so the registered listeners are notified. Tab widths of all items come
 * from the colour set options read at construction.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DiffPanelGroup implements DiffGroup {
    private final BlameView blameView;
    private final BlameView3 blameView3;
    private final LeftTreeModel leftTreeModel;
    private final OriginComparePane originComparePane;

    private final List components;
    private final List listeners;
    private final ActiveEditorHolder group;
    private final DiffOptions options;
    private final GroupItem[] items;

    protected DiffPanelGroup(@NotNull BravaRixFrame frame, @NotNull ViewOptions viewOptions) {
        components = new ArrayList();
        listeners = new ArrayList();

        blameView = frame.getBlameView();
        blameView3 = frame.getOriginView();
        leftTreeModel = frame.getFilesView();
        originComparePane = frame.getOriginsView();

        components.add(blameView);
        components.add(blameView3);
        components.add(leftTreeModel.getView());
        components.add(originComparePane.getView());

        // Applied right after the four views are listed, so each one starts in the configured
        // layout mode.
        setMode(viewOptions.getLayoutSettings().getMode());

        List items = new ArrayList();

        items.add(blameView.getGroupItem());
        items.add(blameView3.getGroupItem());
        items.addAll(leftTreeModel.getItems());
        items.addAll(originComparePane.getItems());

        // The items keep the order blame view, origin view, then the files view's list and the
        // origins view's list.
        this.items = (GroupItem[])items.toArray(new GroupItem[0]);
        this.group = new GroupChangeWatcher(this, this.items);
        options = viewOptions.getColorSets();
        // This must come after items and options are set, because setTabWidth reads both.
        setTabWidth();
    }

    @Override
    public final void setModel(@NotNull DiffSettings diffModel) {
        for(Iterator i = components.iterator(); i.hasNext();)
            ((DiffGroup)i.next()).setModel(diffModel);
    }

    @Override
    public final void setMode(int mode) {
        for(Iterator i = components.iterator(); i.hasNext();)
            ((DiffGroup)i.next()).setMode(mode);
    }

    @Override
    public final void setLevel(int level) {
        for(Iterator i = components.iterator(); i.hasNext();)
            ((DiffGroup)i.next()).setLevel(level);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        for(Iterator i = components.iterator(); i.hasNext();)
            ((DiffGroup)i.next()).setEnabled(enabled);
    }

    @Override
    public final void redrawLine(int lineNr) {
        for(Iterator i = components.iterator(); i.hasNext();)
            ((DiffGroup)i.next()).redrawLine(lineNr);
    }

    @Override
    public final void selectLine(int lineNr) {
        for(Iterator i = components.iterator(); i.hasNext();)
            ((DiffGroup)i.next()).selectLine(lineNr);
    }

    @Override
    public final void setEditable(boolean editable) {
        for(Iterator i = components.iterator(); i.hasNext();)
            ((DiffGroup)i.next()).setEditable(editable);
    }

    /**
     * Sets the theme font as the model on every view and reapplies the tab width from the options
     * kept since construction.
     */
    public void apply(@NotNull ThemeSettings settings) {
        setModel(settings.getFont());
        setTabWidth();
    }

    /**
     * Gives the text of each view the tab width of the text settings.
     */
    private void setTabWidth() {
        for (GroupItem item : items)
            item.setTabWidth(options.getCount());
    }

    @Override
    public TextEditorPane getTextPane() {
        // Returns the line text of whichever item the watcher holds as its active editor.
        return this.group.getEditor().getLineText();
    }

    @Override
    public void addListener(DiffGroupListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public final boolean isDisposed() {
        for(Iterator i = this.components.iterator(); i.hasNext();) {
            DiffGroup t = (DiffGroup)i.next();
            if(t.isDisposed()) return true;
        }

        return false;
    }

    /**
     * Hands the item to the watcher as its active editor, which getTextPane then reads.
     */
    public void addChild(@NotNull GroupItem item) {
        this.group.setEditor(item);
    }

    /**
     * The blame view is refreshed through refreshView, the other three views through refresh.
     */
    protected void refresh() {
        this.blameView.refreshView();
        this.blameView3.refresh();
        this.leftTreeModel.refresh();
        this.originComparePane.refresh();
    }

    /**
     * Listeners are notified in the order they were added; GroupChangeWatcher calls this on editor
     * changes.
     */
    final void fireChanged() {
        for(Iterator i = this.listeners.iterator(); i.hasNext();) {
            DiffGroupListener l = (DiffGroupListener)i.next();
            l.notifyGroupChanged(this);
        }
    }
}
