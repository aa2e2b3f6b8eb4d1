/*
 * Starts a background blame for the model's current request, or reuses a cached detailed result
 * whose rename and move settings match. Each request becomes a Run, a snapshot of the model's
 * settings that is submitted to a task queue. While the generator works, the Run serves as its
 * BlameOutput: it keeps progress in volatile fields and posts each result to the GUI thread, where
 * the result is applied to the model. The field current names the one active run. cancel marks
 * that run cancelled and clears the field, so the run's later reports throw and its queued GUI
 * updates are dropped. Detailed results are stored in the cache for later calls.
 */
package bravarix;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Computes the blame of the model's position in the background and hands each stage of the result
 * to the model on the UI thread.
 */
public class BlameUpdater {

  private static final Logger LOG = LoggerFactory.getLogger("bravarix.updating");

  private final BlameModel2 model;
  private final SettingsRepositoryPool session;
  private final TaskQueue queue;
  private final ArchiveInfo disposable;
  private final EventDispatcher events;
  private final BlameCache cache;
  private final ActionContext host;
  @Nullable
  private Run current;

  public BlameUpdater(BlameModel2 model, SettingsRepositoryPool session, ProcessRunner runner, ArchiveInfo disposable, EventDispatcher events, BlameCache cache,
                      NotificationManager notifications, NotificationTarget preferences, ActionContext host) {
    this.model = model;
    this.session = session;
    this.queue = new SerialTaskQueue(runner);
    this.disposable = disposable;
    this.events = events;
    this.cache = cache;
    this.host = host;
  }

  public void update() {
    // Once the owner is disposed, no blame is started.
    if (disposable.isDisposed()) {
      return;
    }
    final BlameRequest position = model.getBlamePosition();
    if (position == null) {
      return;
    }
    // Snapshotting the settings now means later model changes cannot alter this run, and
    // isSameRequest can compare two runs field by field.
    final Run run = new Run(position, model.getBlameLocation(), model.getBlameRevision(), model.isIgnoreWhitespace(), model.isIgnoringEol(), model.getCharset(),
        model.getWhitespaceMode(), model.getBlameOptions(), model.isFollowRenames(), model.isDetectMoves());
    final BlameResult cached = cache.getBlameResult(position.getMapper(), run.ignoreWhitespace, run.ignoreEol, run.charset, run.whitespaceMode);
    // Only a finished result counts. The rename and move flags are checked here because the cache
    // lookup does not take them.
    if (cached != null && cached.isDetailed() && cached.isFollowRenames() == run.followRenames && cached.isTrackMoves() == run.trackMoves) {
      // The cached answer replaces any blame still running.
      cancel();
      // The model is updated only when it shows a different result or the position changed, which
      // avoids a redundant update.
      if (!BlameCache.isSameResult(cached, model.getBlameResult()) || !Objects.equals(position, model.getLastBlamePosition())) {
        run.apply(cached);
      }
      return;
    }
    // An identical request already in flight keeps running instead of being restarted.
    if (current != null && current.isSameRequest(run)) {
      return;
    }
    cancel();
    current = run;
    queue.submit(run);
  }

  public void cancel() {
    queue.cancel();
    if (current != null) {
      // The flag is set before the run is dropped, so its pending report calls and GUI callbacks
      // see the cancellation.
      current.cancelled = true;
      current = null;
      events.fire("blame-progress-changed");
    }
  }

  /**
   * @return the progress of the running blame, or null if none is running
   */
  @Nullable
  public String getTitleSuffix() {
    final Run run = current;
    if (run == null) {
      return null;
    }
    // For example, completed 3 and total 10 give "3/10". Until a total is known, the last message
    // is shown, starting with "initializing".
    return run.total > 0 ? run.completed + "/" + run.total : run.message;
  }

  private final class Run implements BlameOutput, QueueTask {
    final BlameRequest position;
    final LocationState location;
    final int revision;
    final boolean ignoreWhitespace;
    final boolean ignoreEol;
    final Charset charset;
    final WhitespaceMode whitespaceMode;
    final BlameOptions options;
    final boolean followRenames;
    final boolean trackMoves;
    /**
     * These fields are volatile because the worker writes them while the GUI thread reads them.
     */
    volatile boolean cancelled;
    volatile String message = "initializing";
    volatile int completed;
    volatile int total;

    Run(BlameRequest position, LocationState location, int revision, boolean ignoreWhitespace, boolean ignoreEol, Charset charset, WhitespaceMode whitespaceMode,
        BlameOptions options, boolean followRenames, boolean trackMoves) {
      this.position = position;
      this.location = location;
      this.revision = revision;
      this.ignoreWhitespace = ignoreWhitespace;
      this.ignoreEol = ignoreEol;
      this.charset = charset;
      this.whitespaceMode = whitespaceMode;
      this.options = options;
      this.followRenames = followRenames;
      this.trackMoves = trackMoves;
    }

    boolean isSameRequest(Run other) {
      return position.equals(other.position) && ignoreWhitespace == other.ignoreWhitespace && ignoreEol == other.ignoreEol && charset.equals(other.charset)
          && whitespaceMode == other.whitespaceMode && followRenames == other.followRenames && trackMoves == other.trackMoves;
    }

    @Override
    public String getName() {
      return "Blame " + position;
    }

    @Override
    public void run(@NotNull FlagState flag) {
      final BlameMapper mapper = position.getMapper();
      // The generator starts at the key of the mapper's own request, with this run's rename, move
      // and charset settings.
      final BlameGenerator generator = new BlameGenerator(mapper, mapper.getRequest().getKey(), followRenames, BlameGenerator.DEFAULT_MODE, trackMoves, charset);
      generator.setIgnoreWhitespace(ignoreWhitespace, ignoreEol);
      try {
        generator.blame(this, session, TreeFilterPolicy.NONE, new ProgressMonitor2() {
          @Override
          public void finish() {
          }

          @Override
          public boolean isDone() {
            // The generator stops when either this run is cancelled or the queue's flag reports
            // done.
            return cancelled || flag.isDone();
          }

          @Override
          public void setPending(boolean value) {
          }
        });
      } catch (AlreadyDoneException | CancelledException2 e) {
        // Both cancellation paths are only logged and leave the model untouched.
        LOG.debug("Blame cancelled for " + position);
      } catch (CommandException e) {
        LOG.error(e.getMessage(), e);
        // On the GUI thread, current is cleared before the error is shown, so getTitleSuffix stops
        // reporting progress.
        BlameModel2.runInGuiThread(() -> {
          finish();
          ErrorReporter.showError(e, false, host);
        }, disposable, true);
      }
    }

    @Override
    public void report(String message) {
      this.message = message;
      fireProgress();
    }

    @Override
    public void report(RepositoryHandle repository) {
    }

    @Override
    public void report(BlameResult result, LogPartial partial, int completed, int total) throws AlreadyDoneException {
      // Throwing here stops the generator once the run is cancelled.
      if (cancelled) {
        throw new AlreadyDoneException();
      }
      this.completed = completed;
      this.total = total;
      // Only detailed results are cached, so a partial attribution is never reused.
      if (result.isDetailed()) {
        cache.putBlameResult(position.getMapper(), ignoreWhitespace, ignoreEol, charset, whitespaceMode, result);
      }
      final boolean last = result.isDetailed();
      BlameModel2.runInGuiThread(() -> {
        // Cancellation or disposal can happen between posting and running, so both are checked
        // again here.
        if (cancelled || disposable.isDisposed()) {
          return;
        }
        if (last) {
          // current is cleared before the last result is applied, so progress shows as finished
          // once the model has it.
          finish();
        }
        apply(result);
        events.fire("blame-progress-changed");
      }, disposable, true);
    }

    @Override
    public LogPartial getPartial(NodeCache cache, GitOid startCommit, Map headers, BlameResult result, int completed, int total, ManagedRepository session) {
      final Set<KeyedValue> commits = new HashSet<>();
      // Each header adds its commit ID paired with the source path of its first rename; duplicates
      // collapse in the set.
      for (RenameGroup header : (Iterable<RenameGroup>) headers.values()) {
        commits.add(new KeyedValue(header.getCommitId(), header.getRenames()[0].getSource()));
      }
      return new LogPartial(commits);
    }

    void apply(BlameResult result) {
      model.updateBlame(result, location, position, revision, whitespaceMode, options);
    }

    private void finish() {
      // An older run that finishes late cannot clear a newer current run.
      if (current == this) {
        current = null;
      }
    }

    private void fireProgress() {
      BlameModel2.runInGuiThread(() -> {
        if (!cancelled && !disposable.isDisposed()) {
          events.fire("blame-progress-changed");
        }
      }, disposable, true);
    }
  }
}
