/*
 * Links an active editor holder to a DiffPanelGroup: each change of editor calls the group's
 * fireChanged, which notifies the group's listeners.
 */
package bravarix;

class GroupChangeWatcher extends ActiveEditorHolder {
    final DiffPanelGroup owner;

    GroupChangeWatcher(DiffPanelGroup owner, GroupItem... items) {
        this.owner = owner;
        super(items);
    }

    @Override
    protected void onEditorChanged() {
        this.owner.fireChanged();
    }
}
