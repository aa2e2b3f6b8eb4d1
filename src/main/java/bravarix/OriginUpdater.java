/*
 * Computes origin candidates for the blame line at the view's current location. updateOrigin
 * returns early when nothing has changed or a job for that location is already pending. It clears
 * the origin matches when the blame data is incomplete or no hunk is located. Otherwise it builds
 * a change calculator and submits a ModificationsPopulator to the task queue. pendingLocation is
 * shared with that work under the lock on this object, and cancel forwards to the queue.
 */
package bravarix;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class OriginUpdater {

  private static final Logger LOG = LoggerFactory.getLogger("bravarix.updating");

  private final TaskQueue updateQueue;
  final BlameModel2 view;
  private final SettingsRepositoryPool store;
  private final ArchiveInfo disposable;
  private final DialogListener2 listener;
  /**
   * Location of the most recently submitted job; it is read and written under the lock on this
   * object.
   */
  LocationState pendingLocation;

  public OriginUpdater(BlameModel2 view, SettingsRepositoryPool store, ProcessRunner processRunner, ArchiveInfo disposable, DialogListener2 listener) {
    this.view = view;
    this.store = store;
    this.disposable = disposable;
    this.updateQueue = new SerialTaskQueue(processRunner);
    this.listener = listener;
  }

  public void updateOrigin() {
    if (!isEnabled()) {
      return;
    }

    LocationState location = view.getBlameLocation();
    LocationState previousLocation = view.getLinesMatchKey();
    final LocationState pendingLocation;
    synchronized (this) {
      pendingLocation = this.pendingLocation;
    }
    // Nothing to do when the location equals the view's last match key and no job is pending, or
    // the pending job is for this same location.
    if (Objects.equals(location, previousLocation) &&
        (pendingLocation == null || Objects.equals(location, pendingLocation))) {
      return;
    }
    BlameLines blameModel = view.getBlameLines();
    List<BlameInfo> infos = view.getBlameRows();
    BlameLabels blameLabels = view.getBlameLineMatches();
    BlameCommit currentCommit = blameLabels != null ? blameLabels.getRepository() : null;

    // the rows are those of the blame selection's commit: after go deeper they are the file's before until its new blame comes
    final KeyedValue rowsCommit = view.getBlameSelection().getCommitId();
    // Returning here leaves the current matches untouched while the rows belong to another commit.
    if (rowsCommit != null && !rowsCommit.equals(location.getCommitId())) {
      return;
    }
    // Without a line-match commit, a blame result or a complete location, the matches are reset to
    // an empty location and empty lists.
    if (currentCommit == null || view.getBlameResult() == null || !location.isComplete()) {
      view.setOriginMatches(new LocationState(null, null, null, null), null, new ArrayList<>(), new ArrayList<>(), null);
      return;
    }
    final Charset fileCharset = view.getCharset();
    final boolean ignoreWhitespace = view.isIgnoreWhitespace();
    final boolean ignoreEol = view.isIgnoringEol();

    // A complete location is expected to carry a line index here.
    final BlameInfo blameInfo = infos != null ? infos.get((Integer) Assertions.assertNotNull(location.getLineIndex())) : null;
    final LineRevision lineRevision = blameInfo != null ? blameInfo.getLineRevision() : null;
    final BlameCommit commit = lineRevision != null ? lineRevision.getCommit() : null;
    final KeyedValue commitId = commit != null ? commit.getCommitId() : null;
    final BlameResult file = view.getBlameResult();
    // The second element of locateHunk's result tells whether a hunk was located; the first is the
    // matched hunk, which may be null.
    final IndexPair locateHunkResult = lineRevision != null && file != null ? HunkLocator.locateHunk(lineRevision, currentCommit, file, ignoreWhitespace, ignoreEol) : null;

    if (infos == null || blameModel == null || commitId == null || locateHunkResult == null || !((Boolean) locateHunkResult.second)) {
      view.setOriginMatches(new LocationState(null, null, null, null), null, new ArrayList<>(), new ArrayList<>(), null);
      return;
    }

    LOG.debug("Updating origin candidates for " + location);

    // A job for this exact location is already queued, so it is not submitted again.
    if (Objects.equals(pendingLocation, location)) {
      return;
    }

    final KeyedValue originCommit = commitId;
    final int lineNumber = (Integer) Assertions.assertNotNull(location.getLineIndex());
    final BlameHunk previousLinesMatch = (BlameHunk) locateHunkResult.first;
    final ExtraChangesCalculator extraChangesCalculator;
    // For a line whose hunk created it, the candidates are the models whose path equals the path
    // of the hunk's target, each paired with that hunk.
    if (previousLinesMatch != null && previousLinesMatch.getType() == LinesMatchType.CREATION) {
      extraChangesCalculator = (modelsWithData, originId_, toCommitHistory_, path_, lineNumber_) -> {
        List modifications = new ArrayList<>();
        for (BlameData item : modelsWithData) {
          if (item.getPath().equals(previousLinesMatch.getToRange().getCommitId().getTarget())) {
            modifications.add(new OriginCandidate(item, previousLinesMatch));
          }
        }
        return modifications;
      };
    } else {
      // Extend the range over the neighbouring lines that have the same origin commit.
      int from;
      // The range grows while neighbouring rows share the origin commit; for example, if rows 3 to
      // 7 share the commit of row 5, the walk gives from 3 and to 7.
      for (from = lineNumber; from > 0; from--) {
        if (!Objects.equals(originOf(infos.get(from - 1)), originOf(blameInfo))) {
          break;
        }
      }
      int to;
      for (to = lineNumber; to < (infos.size() - 1); to++) {
        if (!Objects.equals(originOf(infos.get(to + 1)), originOf(blameInfo))) {
          break;
        }
      }
      List lines = new ArrayList<>();
      // The texts of rows from through to, decoded with the file's charset, form the block for the
      // calculator; lineNumber - from, here 2, is the selected line's offset in it.
      for (int l = from; l <= to; l++) {
        lines.add(blameModel.getLine(l).getText(fileCharset));
      }
      final LineComparison lineMatcher = ignoreWhitespace ? LineComparison.IGNORE_WHITESPACE : LineComparison.EXACT;

      extraChangesCalculator = new LineRangeChangesCalculator(
          originCommit.getKey(),
          originCommit.getTarget(),
          lines,
          from,
          lineNumber - from,
          fileCharset,
          lineMatcher.getMatcher(),
          previousLinesMatch);
    }

    LOG.debug("Populating changes for " + location + " " + originCommit + " (previousLinesMatch=" + previousLinesMatch + ")");

    // Set before submitting, so that a repeat call for this location stops at the pending check.
    synchronized (this) {
      this.pendingLocation = location;
    }

    final ComparisonContext context = new ComparisonContext(view.getOptionsState(), view.getCharset());

    final ModificationsPopulator modificationsPopulator = new ModificationsPopulator(
        (FilePath) Assertions.assertNotNull(location.getFilePath()),
        originCommit.getKey(),
        extraChangesCalculator,
        context,
        store,
        new BlameUpdateListener(this, extraChangesCalculator, location, originCommit),
        disposable, listener);

    updateQueue.submit(new ContentTaskAdapter(this, modificationsPopulator));
  }

  public void cancel() {
    updateQueue.cancel();
  }

  private boolean isEnabled() {
    BlameModel2.checkThread();
    return !disposable.isDisposed();
  }

  private static @Nullable
  KeyedValue originOf(BlameInfo blameInfo) {
    final LineRevision revision = blameInfo.getLineRevision();
    // Rows without a line revision or commit have a null origin, and two such rows count as equal
    // when the range is extended.
    if (revision == null) {
      return null;
    }
    final BlameCommit commit = revision.getCommit();
    return commit != null ? commit.getCommitId() : null;
  }
}
