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

        final LocationState currentRevision = view.getCurrentRevision();
        final LocationState newRevision = view.getNewRevision();
        final BlameHunk currentHunk = view.getCurrentHunk();
        final CommitView commitWidget = view.getOriginLinesView();
        final BlameHunk newHunk = commitWidget != null ? commitWidget.getSelection() : null;

        if (Objects.equals(currentRevision, newRevision) && newHunk == currentHunk) {
            return;
        }

        final BlameData blameData = view.getBlameData();
        final KeyedValue baseCommitPath = view.getBaseCommitPath();
        final KeyedValue winnerPath = view.getWinnerPath();
        final FileComparison changes = view.getChanges();
        Assertions.check(changes == null || (Objects.equals(changes.getBeforePath(), baseCommitPath) && Objects.equals(changes.getAfterPath(), winnerPath)));

        if (!newRevision.isComplete() || (baseCommitPath == null && winnerPath == null) || view.getRepository() == null) {
            view.showOrigin(newRevision, (GitOid)null, (OriginData)null, (BlameData)null, (BlameHunk)null);
            return;
        }

        final FilePath winnerFile = (FilePath)Assertions.notNull(newRevision.getFilePath());
        final OriginData shownLine = view.getShownLine();
        final BlameCommit oldBaseCommit = shownLine != null ? shownLine.getBaseCommit() : null;
        final KeyedValue oldBaseCommitPath = oldBaseCommit != null ? oldBaseCommit.getCommitPath() : null;
        final BlameCommit oldWinnerCommit = shownLine != null ? shownLine.getWinnerCommit() : null;
        final KeyedValue oldWinnerCommitPath = oldWinnerCommit != null ? oldWinnerCommit.getCommitPath() : null;

        if (shownLine != null
                && Objects.equals(oldBaseCommitPath, baseCommitPath)
                && Objects.equals(oldWinnerCommitPath, winnerPath)
                && Objects.equals(currentRevision.getState(), newRevision.getState())) {
            view.updateSelection(newRevision, currentHunk, changes);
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
                                currentHunk),
                        scheduler));
    }

    final boolean isActive() {
        BlameModel2.checkThread();

        return !control.isDisposed();
    }
}
