/*
 * Menu action that opens the file search dialog and remembers the last confirmed query, so the
 * next dialog opens prefilled. The close handler writes that query back to this action.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public class FileSearchAction extends Action
{
    final BravaRixView application;
    private final RepositoryPool repository;
    private final Context dateFormat;
    private final DocumentView resources;
    private final ProcessRunner executor;
    /**
     * Null until the first confirmed dialog; FileSearchCloseHandler assigns it, and each new
     * dialog receives it as its initial query.
     */
    SearchQuery lastQuery;

    public FileSearchAction(@NotNull BravaRixView application, @NotNull RepositoryPool repository, @NotNull Context dateFormat, @NotNull DocumentView resources, @NotNull ProcessRunner executor)
    {
        this.application = application;
        this.repository = repository;
        this.dateFormat = dateFormat;
        this.resources = resources;
        this.executor = executor;
    }

    @Override
    protected void doPerform()
    {
        // A fresh dialog is built on every perform; only lastQuery carries state from one dialog
        // to the next.
        final FileSearchDialog dialog = new FileSearchDialog(repository, dateFormat, executor, resources, lastQuery, application.getActionContext());
        dialog.open(new FileSearchCloseHandler(this, dialog));
    }
}
