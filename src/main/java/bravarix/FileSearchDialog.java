/*
 * Modal dialog that searches a repository for files matching a wildcard pattern and returns the
 * selected hit as a revision to open. Each edit to the repository, pattern or scope fields calls
 * refreshResults, which normalizes the pattern and submits a SearchTask to a background runner.
 * The task reports back through setPendingResults, setPendingError and setPendingWarning, which
 * drop reports from any task that is no longer current and leave values for StatusUpdater to apply
 * on the UI side. On accept, the dialog cancels work and snapshots the root path, selected
 * revision and full query, which the close handler reads afterwards.
 */
package bravarix;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileSearchDialog extends ManagedDialog implements EditorChecker
{
    static final Logger logger = LoggerFactory.getLogger("bravarix.fileSearch");
    static final int maximumHits = Settings.getInt("search.maximumHits", 0, Integer.MAX_VALUE, 1000);

    /**
     * resultLock guards pendingResults, pendingError and pendingWarning, which are shared with
     * StatusUpdater; taskLock guards currentTask.
     */
    static final Object resultLock = new Object();
    static final Object taskLock = new Object();

    final RepositoryPool repository;
    final Context dateFormat;
    private final ColumnStateSource resources;
    private final SearchQuery initialQuery;
    private final TaskRunner worker;
    final ActionContext context;

    private FileChooserEditor repoField;
    private LimitedTextEditor patternField;
    private RadioGroupField scopeField;
    FilteredTree resultTable;
    Label statusLabel;
    WidgetTimer statusUpdater;
    /**
     * The most recently submitted search; callbacks from any other task instance are ignored.
     */
    WorkerTask currentTask;
    Set pendingResults;
    String pendingError;
    String pendingWarning;
    /**
     * rootPath, selectedRevision and searchQuery are assigned only in accept and read by the close
     * handler after the dialog closes, so they stay null if the dialog is cancelled.
     */
    private Path rootPath;
    private KeyedValue selectedRevision;
    private SearchQuery searchQuery;

    public FileSearchDialog(@NotNull RepositoryPool repository, @NotNull Context dateFormat, @NotNull ProcessRunner processQueue, @NotNull DocumentView documentView, @Nullable SearchQuery initialQuery, @NotNull ActionContext context)
    {
        super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL, "dgFileSearch", "Search for file", "Search repository for files by pattern. * and ? wildcards match within the file name, ** matches within the entire path.", Images.getOpen(), context);
        this.repository = repository;
        this.dateFormat = dateFormat;
        this.resources = documentView.getLayout();
        this.initialQuery = initialQuery;
        this.worker = new TaskRunner(processQueue);
        this.context = context;

        setTitle("Search File");
        bindSettings("searchFile", documentView.getDocument());
        affirmation().setName("Open");
    }

    @Override
    public void check(@NotNull Editor editor) throws CancelException
    {
        // Validation hook for registered editors; a missing or non-directory repository path, or
        // an empty pattern, aborts saving with a message.
        if (editor == repoField.getEditor())
        {
            Path dotGitFolder = repoField.getPath();
            if (dotGitFolder == null || !Files.isDirectory(dotGitFolder))
            {
                throw new CancelException("Please enter a repository root.");
            }
        }
        else if (editor == patternField)
        {
            if (patternField.getValue() == null)
            {
                throw new CancelException("Please enter a pattern.");
            }
        }
    }

    @Override
    protected void onEditorsSaved() throws CancelException
    {
        super.onEditorsSaved();

        // Confirming is refused unless a result row is selected.
        if (resultTable.getSelection() == null)
        {
            throw new CancelException("Please select a file to open.");
        }
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent)
    {
        Composite panel = ControlFactory.createPanel(parent);
        repoField = FileChooserEditor.create("Repository", true, "Select the root directory of the repository which you want to search for files.", context, panel);
        ((LimitedTextEditor)repoField.getEditor()).setWidthInChars(30);
        repoField.setContent(layoutHelper);
        patternField = new LimitedTextEditor("File Name Pattern", false, panel);
        ScaleUtil.focusControlLater(patternField.getInputControl());
        patternField.setContent(layoutHelper);
        scopeField = RadioGroupField.create("Search for", panel);
        scopeField.addButton("All files", SearchScope.all);
        scopeField.addButton("Only HEAD files", SearchScope.onlyHead);
        scopeField.addButton("Only files not present in HEAD", SearchScope.notInHead);
        scopeField.setContent(layoutHelper);
        resultTable = new FilteredTree(true, panel);
        resultTable.setSortable(false);
        String nameColumnId = "Name";
        resultTable.addColumn(new NameColumn(this, nameColumnId), true, 400);
        String dateColumnId = "Date";
        resultTable.addColumn(new DateColumn(this, dateColumnId, dateFormat), true, 100);
        String detailsId = "Details";
        resultTable.addColumn(new DetailsColumn(this, detailsId), true, 500);
        resultTable.setSortEnabled();
        resultTable.setSize(12, 800);
        resultTable.applySortColumns(new SortColumn(nameColumnId, false), new SortColumn(dateColumnId, false));
        resultTable.addColumnCallback(resources.getState("searchFiles"));
        resultTable.addActivateListener(affirmation());
        statusLabel = new Label(panel, SWT.NONE);
        statusUpdater = new StatusUpdater(this, 30, false, statusLabel);

        // A previous query refills the fields and restores the previous table rows directly,
        // without searching again.
        if (initialQuery != null)
        {
            repoField.getEditor().setText(initialQuery.repositoryPath);
            patternField.setText(initialQuery.pattern);
            scopeField.select(initialQuery.scope);
            //noinspection unchecked
            resultTable.setItems(initialQuery.sortKeys);
        }

        // Any edit restarts the search, which clears the table and replaces the current task.
        repoField.getEditor().addEditorListener(editor -> refreshResults());
        patternField.addEditorListener(editor -> refreshResults());
        scopeField.addEditorListener(editor -> refreshResults());
        getRegistrar().registerCheckingEditor(repoField.getEditor(), this);
        getRegistrar().registerCheckingEditor(patternField, this);
        // Both the action and update listeners on the table try to save, so choosing a row can
        // confirm the dialog.
        resultTable.addActionListener(() -> trySave());
        resultTable.addUpdateListener(() -> trySave());

        // The search is rerun only if the previous dialog was still searching when it was
        // accepted, since its restored rows may be incomplete.
        if (initialQuery != null && initialQuery.running)
        {
            refreshResults();
        }

        // Five columns, with the repository editor in column 0 and its browse button in column 4;
        // the table and status label span every column.
        TableGridLayout layout = TableGridLayout.create(panel);
        layout.addColumn();
        layout.addPixelColumn2();
        layout.addGrowColumn();
        layout.addPixelColumn2();
        layout.addColumn();
        layout.place2(repoField.getEditor(), layout.addRow(), 0);
        layout.place(repoField.getButton(), layout.lastRowIndex(), 4);
        layout.addPixelRow();
        layout.place(patternField, layout.addRow(), 0, 1, 3);
        layout.addFillRow();
        layout.place(scopeField, layout.addRow(), 0, 1, 3);
        layout.addPixelRow();
        layout.place(resultTable.getControl(), layout.addGrowRow(), 0, 1, layout.lastColumnIndex() + 1);
        layout.addPixelRow();
        layout.place(statusLabel, layout.addRow(), 0, 1, layout.lastColumnIndex() + 1);
        return panel;
    }

    @Override
    protected void accept()
    {
        boolean running;
        synchronized (taskLock)
        {
            // Whether a search is still running is read before cancelling, so the saved query
            // records it and the next dialog can restart the search.
            running = currentTask != null;
        }
        worker.cancel();
        SearchHit selection = (SearchHit)resultTable.getSelection();
        rootPath = repoField.getPath();
        // The revision pairs the hit's commit id with its repository path; with no selection it
        // stays null and nothing is opened.
        selectedRevision = selection != null ? new KeyedValue(selection.getInfo().getId(), selection.getCommit()) : null;
        // The rows are copied into a new list so the saved query keeps the current hits.
        searchQuery = new SearchQuery(repoField.getPathText(), (SearchScope)scopeField.getSelectedValue(), patternField.getValue(), new ArrayList<>(resultTable.getRows()), running);

        super.accept();
    }

    @Override
    protected void onClose(int returnCode)
    {
        // Cancelling on every close stops background searching even when the dialog is dismissed
        // without accepting.
        worker.cancel();
        super.onClose(returnCode);
    }

    @Nullable
    public Path getRootPath()
    {
        return rootPath;
    }

    @Nullable
    public KeyedValue getSelectedRevision()
    {
        return selectedRevision;
    }

    @NotNull
    public SearchQuery getSearchQuery()
    {
        return searchQuery;
    }

    /**
     * Returns silently when the root or pattern is invalid, leaving the current results in place.
     */
    private void refreshResults()
    {
        Path root = repoField.getPath();
        if (root == null || !Files.isDirectory(root))
        {
            return;
        }

        String completePattern = patternField.getValue();
        if (completePattern == null)
        {
            return;
        }

        // Unanchored patterns match at any depth; a trailing space suppresses the implicit trailing wildcard
        if (!completePattern.startsWith("*") && !completePattern.startsWith("/"))
        {
            completePattern = "**/" + completePattern;
        }

        if (completePattern.endsWith(" "))
        {
            completePattern = completePattern.substring(0, completePattern.length() - 1);
        }
        else if (!completePattern.endsWith("*"))
        {
            completePattern += "*";
        }

        SearchScope scope = (SearchScope)scopeField.getSelectedValue();
        // Old rows are cleared at once, so the table stays empty until the new task delivers
        // results.
        resultTable.setItems(Collections.emptyList());

        SearchTask compute = new SearchTask(this, root, scope, completePattern);
        // currentTask is replaced before pendingResults is cleared, so a stale task that calls
        // setPendingResults afterwards fails isCurrentTask and cannot refill the table.
        synchronized (taskLock)
        {
            currentTask = compute;
        }
        synchronized (resultLock)
        {
            pendingResults = null;
        }
        worker.submit(compute);
    }

    void setPendingError(@Nullable String error, @NotNull WorkerTask task)
    {
        // Reports from a superseded task are dropped; the status label is refreshed later by the
        // timer, not here.
        if (!isCurrentTask(task))
        {
            return;
        }

        synchronized (resultLock)
        {
            pendingError = error;
        }
        statusUpdater.scheduleUpdate();
    }

    final void setPendingWarning(@Nullable String warning, @NotNull WorkerTask task)
    {
        if (!isCurrentTask(task))
        {
            return;
        }

        synchronized (resultLock)
        {
            pendingWarning = warning;
        }
        statusUpdater.scheduleUpdate();
    }

    void setPendingResults(@NotNull Set results, @NotNull WorkerTask task)
    {
        // The currency check and the store happen under one resultLock hold, so stale results are
        // either rejected or wiped by the clear in refreshResults, never left behind.
        synchronized (resultLock)
        {
            if (!isCurrentTask(task))
            {
                return;
            }

            pendingResults = results;
        }
        statusUpdater.scheduleUpdate();
    }

    /**
     * Identity comparison: only the exact task instance last submitted by refreshResults counts as
     * current.
     */
    private boolean isCurrentTask(WorkerTask task)
    {
        synchronized (taskLock)
        {
            return task == currentTask;
        }
    }
}
