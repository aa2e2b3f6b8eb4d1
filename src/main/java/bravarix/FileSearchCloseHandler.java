/*
 * Runs when the file search dialog is confirmed: it opens the selected revision under the chosen
 * repository root and stores the dialog's query on the action for reuse.
 */
package bravarix;

import java.nio.file.Path;

class FileSearchCloseHandler extends BackgroundTask
{
    final FileSearchDialog dialog;
    final FileSearchAction action;

    FileSearchCloseHandler(FileSearchAction action, FileSearchDialog dialog)
    {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    protected void onConfirm()
    {
        Path rootPath = dialog.getRootPath();
        KeyedValue selection = dialog.getSelectedRevision();
        // Both values are set only in the dialog's accept, and either can be null when no
        // selection or repository path exists.
        if (rootPath != null && selection != null)
        {
            action.application.openAt(rootPath, selection, null);
        }

        // The query is saved even when nothing was opened, so the pattern, scope and rows come
        // back next time.
        action.lastQuery = dialog.getSearchQuery();
    }
}
