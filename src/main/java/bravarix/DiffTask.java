/*
 * Background task that loads the before and after file content of a blame entry and the changes
 * between them, then hands the result to a listener on the GUI thread. run opens a managed
 * repository for the file, resolves both commits and reads the lines for each non-null path. It
 * recomputes the changes only when both paths exist, differ and the entry is not skipped;
 * otherwise, it passes on the given changes. Cancellation is checked right after the repository
 * opens and again before the result is posted. IO and command failures are logged and shown, not
 * rethrown.
 */
package bravarix;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.jgit.diff.RawText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link BackgroundTask} that reads the content of the before and after paths,
 * compares them using the passed in {@link #fileReader} if needed,
 * and then passes the result to the {@link #callback} on the event thread.
 */
class DiffTask implements QueueTask {
    private static final Logger log = LoggerFactory.getLogger("bravarix.model.fileContent");

    private final BlameData entry;
    private final KeyedValue beforePath;
    private final KeyedValue afterPath;
    private final ComparisonResult diffInfo;
    private final FilePath fileInfo;
    private final Charset charset;
    private final ComparisonContext fileReader;
    private final SettingsRepositoryPool context;
    private final OriginContentListener callback;
    private final ActionContext scheduler;

    /**
     * "beforePath" and "afterPath" may be null.
     * If "diffInfo" is given, it must refer to the same paths.
     *
     * @param entry mustn't be null
     */
    public DiffTask(
            final @NotNull BlameData entry,
            final @Nullable KeyedValue beforePath,
            final @Nullable KeyedValue afterPath,
            final @Nullable ComparisonResult diffInfo,
            final @NotNull FilePath fileInfo,
            final @NotNull Charset charset,
            final @NotNull SettingsRepositoryPool context,
            final @NotNull ComparisonContext fileReader,
            final OriginContentListener callback,
            final ActionContext scheduler) {
        // The given changes must describe exactly these paths: their commit id must equal
        // afterPath and their before key must equal beforePath, wherever both sides are non-null.
        Assertions.check(afterPath == null || diffInfo == null || afterPath.equals(diffInfo.getCommitId()));
        Assertions.check(beforePath == null || diffInfo == null || beforePath.equals(diffInfo.getBeforeKey()));

        this.entry = entry;
        this.beforePath = beforePath;
        this.afterPath = afterPath;
        this.diffInfo = diffInfo;
        this.fileInfo = fileInfo;
        this.charset = charset;
        this.fileReader = fileReader;
        this.context = context;
        this.callback = callback;
        this.scheduler = scheduler;
    }

    @Override
    public String getName() {
        return "Diff";
    }

    @Override
    public void run(final @NotNull @SuppressWarnings("NullableProblems") FlagState flags) throws AlreadyDoneException {
        // The settings built from the file path become the filter of the repository opened below.
        final TreeFilterPolicy filter = context.createSettings(fileInfo.getPath(), scheduler);

        // try-with-resources closes the managed repository on every exit, including when
        // AlreadyDoneException propagates out of run.
        try (final ManagedRepository managedRepo = new ManagedRepository(fileInfo, context, filter)) {
            AlreadyDoneException.throwIfDone(flags);

            final RepositoryHandle repository = managedRepo.getRepository();
            // One BlobCache is shared by both line reads and the comparison.
            final BlobCache config = new BlobCache(false);

            final BlameCommit beforeCommit = beforePath != null ? new BlameCommit(repository.getCommit(beforePath.getKey()), beforePath.getTarget()) : null;
            final BlameCommit afterCommit = afterPath != null ? new BlameCommit(repository.getCommit(afterPath.getKey()), afterPath.getTarget()) : null;
            final List beforeLine = beforePath != null ? readLines(beforePath, repository, charset, config) : null;
            final List afterLines = afterPath != null ? readLines(afterPath, repository, charset, config) : null;

            ComparisonResult resolvedChanges = diffInfo;
            final ComparisonResult newChanges;
            // Example: when beforePath equals afterPath, no comparison is run, and diffInfo,
            // possibly null, is passed on unchanged.
            if (beforePath != null && afterPath != null
                    && !Objects.equals(beforePath, afterPath)
                    && !entry.isSkipped()) {
                newChanges = ModificationsPopulator.compareCommitFiles(
                        beforePath,
                        afterPath,
                        repository,
                        fileReader,
                        true,
                        config);
            } else {
                newChanges = resolvedChanges;
            }

            AlreadyDoneException.throwIfDone(flags);

            // The result object is built here and delivered through the listener on the GUI
            // thread; the listener itself is also handed to runInGuiThread.
            BlameModel2.runInGuiThread(() -> callback.onContentLoaded(
                    entry,
                    new OriginData(
                            beforeLine,
                            afterLines,
                            newChanges,
                            beforeCommit,
                            afterCommit)),
                    callback,
                    false);
        } catch (final IOException e) {
            // Failures are reported here and not rethrown, so the listener receives no callback in
            // that case.
            log.error(e.getMessage(), e);

            ErrorReporter.showError(e, false, scheduler);
        } catch (final CommandException e) {
            log.error(e.getMessage(), e);

            ErrorReporter.showError(e, false, scheduler);
        }
    }

    /**
     * Reads a path's lines at a commit. When isPathModified reports the path as modified in that
     * commit, the lines are streamed from the blob. Otherwise, they come from BlobCache as
     * RawText, and each line is decoded with the given charset. Returns null only when the cache
     * yields no content.
     */
    @Nullable
    private static List readLines(
            KeyedValue key,
            RepositoryHandle repository,
            Charset charset,
            BlobCache config) throws CommandException, IOException {
        final RepoPath path = key.getTarget();
        final GitOid commitOid = key.getKey();
        final CommitInfo commit = repository.getRepository().getCommitInfo(commitOid);
        if (ModificationsPopulator.isPathModified(
                path,
                commitOid,
                repository)) {
            return readBlobLines(
                    commit,
                    path,
                    repository.getRepository());
        } else {
            final KeyBindingPair content = BlobCache.load(
                    key,
                    repository,
                    config);
            if (content == null) {
                return null;
            } else {
                final RawText _rows = (RawText) content.content;
                final List lines = new ArrayList<>();
                // Each raw line is decoded separately, so a RawText of 3 lines gives a list of 3
                // strings.
                for (int i = 0; i < _rows.size(); ++i) {
                    lines.add(charset.decode(_rows.getRawString(i)).toString());
                }
                return lines;
            }
        }
    }

    @NotNull
    private static List readBlobLines(
            final @NotNull @SuppressWarnings("NullableProblems") CommitInfo commit,
            final @NotNull @SuppressWarnings("NullableProblems") RepoPath path,
            final @NotNull @SuppressWarnings("NullableProblems") Repository2 repository) throws IOException {
        final ArrayList lines = new ArrayList<>();
        final ResultCallback2 errorHolder = new ResultCallback2();
        BinaryFileDetails.describeBinaryFile(
                new TextLineDecoder(),
                lines,
                new BlobContentReader(
                        path,
                        commit,
                        repository,
                        errorHolder));

        final CommandException error = (CommandException) errorHolder.get();
        if (error != null) {
            throw new IOException(error);
        }
        return lines;
    }
}
