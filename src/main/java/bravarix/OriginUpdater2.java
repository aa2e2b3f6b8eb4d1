/*
 * Keeps the view's origin pane in step with the view's origin location and match. refreshOrigin
 * compares the current and the wanted state and takes the cheapest path. It does nothing when they
 * agree, and clears the selection when there is nothing to show. It only updates the matches while
 * the loaded content is still valid. Otherwise, it starts a DiffTask through update, whose
 * OriginContentCallback writes the result back. All of this runs only while control is not
 * disposed.
 */
package bravarix;

import java.util.Objects;

/**
 * Keeps the origin content shown by {@link #view} in sync with its selected revision,
 * loading the content in the background with a {@link DiffTask} if needed.
 */
public class OriginUpdater2 extends ComparisonHolder {
    private static final Logger log = LoggerFactory.getLogger("bravarix.updating");

    private final SettingsRepositoryPool context;
    final ArchiveInfo control;
    private final ActionContext scheduler;

    final BlameModel2 view;

    public OriginUpdater2(
            final BlameModel2 view,
            final SettingsRepositoryPool context,
            final ProcessRunner runner,
            final ArchiveInfo control,
            final ActionContext scheduler) {
        super(runner);
        this.view = view;
        this.context = context;
        this.control = control;
        this.scheduler = scheduler;
    }

    /**
     * Synchronizes this class's start origin location with the one from the view, reading and refreshing the origin if needed.
     * Attempts to limit reads if possible.
     */
    public void refreshOrigin() {
        if (!isActive()) {
            return;
        }

        final LocationState currentRevision = view.getViewLocation();
        final LocationState newRevision = view.getOriginLocation();
        final BlameHunk newHunk = view.getOriginMatch();
        final CommitView commitWidget = view.getOriginLinesView();
        final BlameHunk currentHunk = commitWidget != null ? commitWidget.getSelection() : null;

        // Hunks are compared by identity, not by equals.
        if (Objects.equals(currentRevision, newRevision) && currentHunk == newHunk) {
            return;
        }

        final BlameData blameData = view.getOriginFile();
        final KeyedValue baseCommitPath = view.getOriginFromCommit();
        final KeyedValue winnerPath = view.getOriginToCommit();
        final ComparisonResult changes = view.getOriginInlineChanges();
        // The view's changes, when present, must belong to the same before and after paths that
        // the DiffTask will read.
        Assertions.check(changes == null || (Objects.equals(changes.getBeforeKey(), baseCommitPath) && Objects.equals(changes.getCommitId(), winnerPath)));

        // An incomplete location, no path on either side, or no repository clears the origin
        // selection instead of loading.
        if (!newRevision.isComplete() || (baseCommitPath == null && winnerPath == null) || view.getRepository() == null) {
            view.setOriginSelection(newRevision, (FileContentsHolder)null, (OriginData)null, (BlameData)null, (BlameHunk)null);
            return;
        }

        // The file path must be non-null here; notNull asserts it.
        final FilePath winnerFile = (FilePath)Assertions.notNull(newRevision.getFilePath());
        final OriginData shownLine = view.getOriginFileData();
        final BlameCommit oldBaseCommit = shownLine != null ? shownLine.getParentCommit() : null;
        final KeyedValue oldBaseCommitPath = oldBaseCommit != null ? oldBaseCommit.getKey() : null;
        final BlameCommit oldWinnerCommit = shownLine != null ? shownLine.getCommit() : null;
        final KeyedValue oldWinnerCommitPath = oldWinnerCommit != null ? oldWinnerCommit.getKey() : null;

        // When the loaded content has the same before and after commit paths and the revision
        // state is unchanged, only the matches are refreshed; for example, moving to another hunk
        // within the same commits ends here.
        if (shownLine != null
                && Objects.equals(oldBaseCommitPath, baseCommitPath)
                && Objects.equals(oldWinnerCommitPath, winnerPath)
                && Objects.equals(currentRevision.getState(), newRevision.getState())) {
            view.updateOriginMatches(newRevision, newHunk, changes);
            return;
        }

        log.info("Reading origin content for " + blameData + " (beforeCommitPath=" + baseCommitPath + ";afterCommitPath=" + winnerPath + ")");


        final ComparisonContext comparisonContext = new ComparisonContext(
                view.getOptionsState(),
                view.getCharset());
        update(
                blameData,
                baseCommitPath,
                winnerPath,
                newRevision.getState(),
                new DiffTask(
                        blameData,
                        baseCommitPath,
                        winnerPath,
                        changes,
                        winnerFile,
                        view.getCharset(),
                        context,
                        comparisonContext,
                        new OriginContentCallback(
                                this,
                                newRevision,
                                newHunk),
                        scheduler));
    }

    /**
     * Checks the thread and reports whether control is still alive; refreshOrigin and the content
     * callback both return early when this is false.
     */
    final boolean isActive() {
        BlameModel2.checkThread();

        return !control.isDisposed();
    }
}
