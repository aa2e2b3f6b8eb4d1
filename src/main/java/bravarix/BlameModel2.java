/*
 * Holds the state behind a blame window: the chosen file position and compare options, the blame
 * rows computed for that file, the history of the selected line, a commit's changed files, and the
 * origin candidates for a selected line range. Every change is announced through the event bus.
 * Setters return early when the value is unchanged; otherwise they store it, rebuild the state
 * that depends on it, and fire "model-changed" with topic strings. Results from other threads
 * arrive through updateBlame, setCommitFiles, setOriginMatches, setOriginSelection and
 * updateOriginMatches, and each first drains the UI queue. A blame result flows through
 * updateBlameLines into blameRows and originData, and then through updateBlameContents into the
 * selected line's history; the origin methods then write change and match marks onto blameRows and
 * onto the entries of originLinesView.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescI;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlameModel2
{
	/**
	 * Debug output goes through logMessage, which appends the current logIndent in brackets.
	 */
	private static final Logger log = LoggerFactory.getLogger("bravarix.model");

	/**
	 * Read once, when the class loads, from a property whose default is 150 milliseconds.
	 * createOriginData cancels inline-change detection once this many milliseconds have passed.
	 */
	private static final int INNERLINE_CHANGE_MAX_DURATION = new @QPropDescI(key = "compare.innerlineChangeMaxDurationInGUIThread", def = 150, desc = "Specifies the maximum amount of time (in milliseconds) which may be spent for the detection of inner-line changes in the GUI thread. If the specified amount of time is not sufficient, the change detection will be postponed to a background thread.") InnerlineChangeDurationProp()
			.getValue();

	private final BlameCache repository;
	private final EventDispatcher eventBus;
	private final Context settings;
	/**
	 * Built from the caller's options through Options.builder. The EOL mode lives only here, so
	 * setIgnoringEol changes this instance and has no field of its own.
	 */
	private final @NotNull Options options;

	/**
	 * Null means "no explicit choice": getCharset then falls back to the platform default, while
	 * getExplicitCharset returns null.
	 */
	private @Nullable Charset charset;
	private boolean ignoreWhitespace;
	private boolean detectMoves;
	private boolean detectCopies;
	private boolean followRenames;
	private boolean extendLineToBlock;
	private boolean optimizeCreationOrigins;
	private boolean preferSimpleBlame;
	private @NotNull WhitespaceMode whitespaceMode = WhitespaceMode.NONE;

	private ViewMode view = ViewMode.blame;
	private boolean treeVisible = true;
	private boolean logMode;
	private boolean detailsVisible;
	
	/**
	 * Incremented only when setBlamePosition runs with recomputeContents set, together with
	 * repository.invalidate().
	 */
	private int blameRevision;
	private BlameRequest blamePosition;
	/**
	 * File, commit, selected line and option state of the requested position. setBlamePosition
	 * compares against it to skip repeated requests, and recomputeBlameLocation swaps its state
	 * when an option changes.
	 */
	private LocationState blameLocation = new LocationState(null, null, null, null);
	private @NotNull RefResolver refSource = RefResolver.NONE;
	/**
	 * Bumped on every accepted position change and on every option change, but not when only the
	 * selected line moves.
	 */
	private int modCount;
	/**
	 * Contents revision of the last applied blame. updateBlame resets logTarget only when a
	 * strictly higher revision arrives.
	 */
	private int revision;
	private @Nullable GitOid headRevision;
	private FileContentsHolder fileContents;

	/**
	 * Position of the blame result last applied by updateBlameLines; cleared whenever the derived
	 * blame data is dropped.
	 */
	private @Nullable BlameRequest lastBlamePosition;
	/**
	 * Location of the rows currently shown, including the selected line. Origin highlighting
	 * applies only while this equals linesMatchKey.
	 */
	private LocationState blameSelection = new LocationState(null, null, null, null);
	private @Nullable BlameResult blameResult;
	private @Nullable BlameLines blameLines;
	/**
	 * Decoded text of blameLines. It is decoded again only when a different BlameLines instance
	 * arrives, or is taken from compareData in setBlamePosition.
	 */
	private @Nullable List lineOrigins;
	private @Nullable List<BlameInfo> blameRows;
	private @Nullable BlameLabels blameLineMatches;
	private @Nullable OriginData originData;
	private @NotNull BlameOptions blameOptions = BlameOptions.DEFAULT;

	private FileStateKey logTarget = new FileStateKey(null, null, null);
	private @Nullable List lineTexts;
	private @Nullable List<BlameInfo> lineRecords;

	private FileStateKey commitTarget = new FileStateKey(null, null, null);
	private @Nullable List<BlameData> commitFiles;
	private @Nullable BlameData commitFile;

	/**
	 * Location for which the current origin candidates were computed, as given to
	 * setOriginMatches.
	 */
	private LocationState linesMatchKey = new LocationState(null, null, null, null);
	private LocationState originLocation = new LocationState(null, null, null, null);
	private @Nullable KeyedValue originCommit;
	private @Nullable List<OriginCandidate> originCandidates;
	private @Nullable OriginCandidate originCandidate;
	private @Nullable BlameHunk originMatch;
	private @Nullable List<BlameData> originCandidateFiles;
	private @Nullable BlameData originCandidateFile;
	private @Nullable BlameData originFile;
	private @Nullable ComparisonResult originInlineChanges;
	private @Nullable KeyedValue originFromCommit;
	private @Nullable KeyedValue originToCommit;
	private @Nullable Priority originLevel;
	private @Nullable RangeMatcher originRange;
	/**
	 * -1 means no progress is being reported; it is reset to -1 for new matches and on a full
	 * reset.
	 */
	private int originProgress = -1;
	private LocationState viewLocation = new LocationState(null, null, null, null);
	/**
	 * In candidate mode the origin comes from the selected candidate's match; in any other mode it
	 * comes from originCandidateFile.
	 */
	private OriginMode originMode = OriginMode.candidate;

	private @Nullable BlameData blameFile;
	private @Nullable OriginData originFileData;
	private @Nullable CommitView originLinesView;

	private @Nullable BlameData compareFile;
	private @Nullable OriginData compareData;

	/**
	 * Nesting depth shown in debug messages; beginBatch and endBatch change only this value.
	 */
	private int logIndent;

	/**
	 * When true, updateBlameLines tries to carry the previously selected line over to the new
	 * commit through BlameMapper2.
	 */
	private boolean followMoves;

	/**
	 * Runs pending UI-thread work, but only while the UI thread is running. Every mutator that
	 * takes background results calls this first.
	 */
	public static void checkThread()
	{
		UiThread.assertUiThread();
	}

	public static void flushUiQueue()
	{
		if (UiThread.isRunning())
			UiThread.processEvents();
	}

	/**
	 * With no running UI thread the action runs at once on the caller's thread and archiveInfo is
	 * ignored; otherwise asyncRun decides between queueing it and waiting for it.
	 */
	public static void runInGuiThread(Runnable act, ArchiveInfo archiveInfo, boolean asyncRun)
	{
		if (!UiThread.isRunning())
			act.run();
		else if (asyncRun)
			UiThread.runLater(act, (BooleanSupplier) () -> archiveInfo != null && archiveInfo.isDisposed());
		else
			UiThread.runSync(act, (BooleanSupplier) () -> archiveInfo != null && archiveInfo.isDisposed());
	}

	public BlameModel2(
			@NotNull BlameCache repository,
			@NotNull EventDispatcher eventBus,
			@NotNull Context settings,
			@NotNull Options options)
	{
		this.repository = repository;
		this.eventBus = eventBus;
		this.settings = settings;
		this.options = (Options) Options.builder(options).build();
	}

	public @NotNull BlameCache getRepository()
	{
		return repository;
	}

	public @NotNull EventDispatcher getEventBus()
	{
		return eventBus;
	}

	public @NotNull Charset getCharset()
	{
		return charset != null
			? charset
			: Charset.defaultCharset();
	}

	public @Nullable Charset getExplicitCharset()
	{
		return charset;
	}

	/**
	 * Typical option setter. Nothing happens when the value is equal. Otherwise the value is
	 * stored, and recomputeBlameLocation gives blameLocation and logTarget a state built from the
	 * new value, so later position comparisons no longer match the old state. The blame is not
	 * recomputed here.
	 */
	public void setCharset(@Nullable Charset charset)
	{
		if (Objects.equals(this.charset, charset))
			return;

		this.charset = charset;

		recomputeBlameLocation();

		fireChange("model-changed", "model-options-changed");
	}

	public boolean isIgnoreWhitespace()
	{
		return ignoreWhitespace;
	}

	public void setIgnoreWhitespace(boolean ignoreWhitespace)
	{
		if (this.ignoreWhitespace==ignoreWhitespace)
			return;

		this.ignoreWhitespace = ignoreWhitespace;

		recomputeBlameLocation();

		fireChange("model-changed", "model-options-changed");
	}

	public @NotNull WhitespaceMode getWhitespaceMode()
	{
		return whitespaceMode;
	}

	/**
	 * WhitespaceMode is not part of the BlameState built by createState, so for this option
	 * recomputeBlameLocation only bumps modCount. updateBlame later overwrites the field with the
	 * mode that the applied result was requested with.
	 */
	public void setWhitespaceMode(@NotNull WhitespaceMode whitespaceMode)
	{
		if (this.whitespaceMode==whitespaceMode)
			return;

		this.whitespaceMode = whitespaceMode;

		recomputeBlameLocation();

		fireChange("model-changed", "model-options-changed");
	}

	public boolean isIgnoringEol()
	{
		return options.getEolMode()==EolMode.IGNORE;
	}

	public CompareOptions getOptionsState()
	{
		return options.getCompareOptions();
	}

	/**
	 * Maps the flag to IGNORE or KEEP and compares it with the mode stored in options, so a
	 * repeated call fires nothing.
	 */
	public void setIgnoringEol(boolean ignoreEol)
	{
		final EolMode eolMode = ignoreEol
			? EolMode.IGNORE
			: EolMode.KEEP;
		if (options.getEolMode()==eolMode)
			return;

		options.setEolMode(eolMode);

		recomputeBlameLocation();

		fireChange("model-changed", "model-options-changed");
	}

	public boolean isDetectMoves()
	{
		return detectMoves;
	}

	public void setDetectMoves(boolean detectMoves)
	{
		if (this.detectMoves==detectMoves)
			return;

		this.detectMoves = detectMoves;

		recomputeBlameLocation();

		fireChange("model-changed", "model-options-changed");
	}

	public boolean isDetectCopies()
	{
		return detectCopies;
	}

	public void setDetectCopies(boolean detectCopies)
	{
		if (this.detectCopies==detectCopies)
			return;

		this.detectCopies = detectCopies;

		recomputeBlameLocation();

		fireChange("model-changed", "model-options-changed");
	}

	public boolean isFollowRenames()
	{
		return followRenames;
	}

	public void setFollowRenames(boolean followRenames)
	{
		if (this.followRenames==followRenames)
			return;

		this.followRenames = followRenames;

		recomputeBlameLocation();

		fireChange("model-changed", "model-options-changed");
	}

	public boolean isExtendLineToBlock()
	{
		return extendLineToBlock;
	}

	public void setExtendLineToBlock(boolean extendLineToBlock)
	{
		if (this.extendLineToBlock==extendLineToBlock)
			return;

		this.extendLineToBlock = extendLineToBlock;

		recomputeBlameLocation();

		fireChange("model-changed", "model-options-changed");
	}

	public boolean isOptimizeCreationOrigins()
	{
		return optimizeCreationOrigins;
	}

	public void setOptimizeCreationOrigins(boolean optimizeCreationOrigins)
	{
		if (this.optimizeCreationOrigins==optimizeCreationOrigins)
			return;

		this.optimizeCreationOrigins = optimizeCreationOrigins;

		recomputeBlameLocation();

		fireChange("model-changed", "model-options-changed");
	}

	public boolean isPreferSimpleBlame()
	{
		return preferSimpleBlame;
	}

	public void setPreferSimpleBlame(boolean preferSimpleBlame)
	{
		if (this.preferSimpleBlame==preferSimpleBlame)
			return;

		this.preferSimpleBlame = preferSimpleBlame;

		fireChange("model-changed", "model-view-changed");
	}

	public @NotNull ViewMode getView()
	{
		return view;
	}

	/**
	 * Leaving the origins view forces originMode back to candidate, and the origin is rebuilt only
	 * if the mode was really different. logMode follows "view is log". Example: switching from log
	 * to blame flips logMode from true to false, so both "model-view-changed" and
	 * "model-log-visible-changed" fire.
	 */
	public void setView(@NotNull ViewMode view)
	{
		if (this.view==view)
			return;

		this.view = view;

		// At first this flag only means "not the origins view"; the next lines narrow it to
		// "originMode was really reset".
		boolean originModeChanged = view!=ViewMode.origins;
		if (originModeChanged) {
			originModeChanged = originMode!=OriginMode.candidate;
			originMode = OriginMode.candidate;
		}

		boolean newLogMode = view==ViewMode.log;
		final String[] topics = newLogMode!=logMode
			? new String[]{"model-view-changed", "model-log-visible-changed"}
			: new String[]{"model-view-changed"};
		logMode = newLogMode;

		if (originModeChanged)
			recomputeOrigin();

		fireChange("model-changed", topics);
	}

	/**
	 * Returns null for any view other than origins, and also when origins are ready to inspect. If
	 * the model's current view is none of log, diff or blame, the text explains how to get
	 * candidates or says that no candidate has a non-CREATION match, with true as the second
	 * argument. Otherwise it asks for a view switch, with false.
	 */
	public @Nullable IndexPair getOriginsStatus(ViewMode view)
	{
		if (view!=ViewMode.origins)
			return null;

		if (this.view!=ViewMode.log && this.view!=ViewMode.diff && this.view!=ViewMode.blame)
		{
			final StringBuilder blameText = new StringBuilder();

			if (originCandidates==null || originCandidates.isEmpty())
			{
				blameText.append("In order to inspect available Origins, they have to be evaluated first.");
				// The hint depends on whether a file has been chosen yet.
				if (blameLocation.getFilePath()==null)
					blameText.append(" First, select the file you want to investigate using File|Open and select a line in it.");
				else
					blameText.append(" Select a line in the Blame view.");

				blameText.append(" Then wait until the calculation of possible Origins has finished.");

				return new IndexPair(blameText.toString(), true);
			}

			// True when at least one candidate has a match whose type is not CREATION.
			boolean hasWork = false;
			for (OriginCandidate originCandidate: originCandidates)
			{
				BlameHunk linesMatch = originCandidate.getMatch();
				if (linesMatch!=null && linesMatch.getType()!=LinesMatchType.CREATION) {
					hasWork = true;
					break;
				}
			}

			if (!hasWork) {
				return new IndexPair("Selected origin candidate can't be investigated because it doesn't reflect a real change.", true);
			}

			return null;
		}

		return new IndexPair("In order to inspect available Origins, switch to Blame+Origins view first.", false);
	}

	public boolean isTreeVisible()
	{
		return treeVisible;
	}

	public void setTreeVisible(boolean treeVisible)
	{
		if (this.treeVisible==treeVisible)
			return;

		this.treeVisible = treeVisible;

		fireChange("model-changed", "model-view-changed");
	}

	public boolean isLogMode()
	{
		return logMode;
	}

	public boolean isDetailsVisible()
	{
		return detailsVisible;
	}

	public void setDetailsVisible(boolean visible)
	{
		if (this.detailsVisible==visible)
			return;

		this.detailsVisible = visible;

		fireChange("model-changed", "model-view-changed");
	}

	/**
	 * Takes a snapshot of the current option fields, together with the position's path and commit;
	 * a null position gives a null path and commit. The charset stored is the explicit one, so
	 * null stays null.
	 */
	private FileContentKey createState(BlameRequest blamePosition)
	{
		final FilePath filePath = blamePosition!=null
			? blamePosition.getMapper().getFilePath()
			: null;
		final KeyedValue baseCommitId = blamePosition!=null
			? blamePosition.getCommitId()
			: null;
		return new FileContentKey(
			filePath,
			baseCommitId,
			ignoreWhitespace,
			options.getEolMode()==EolMode.IGNORE,
			detectMoves,
			detectCopies,
			charset);
	}

	public @Nullable FileContentsHolder getFileContents()
	{
		return fileContents;
	}

	public int getBlameRevision()
	{
		return blameRevision;
	}

	public void setFileContents(@NotNull FileContentsHolder fileContents)
	{
		this.fileContents = fileContents;
	}

	/**
	 * Moves the blame to a new file or commit. A negative lineIndex counts as no selection. If the
	 * new location equals the current one, nothing happens; if only the line differs, only the
	 * selection moves. Otherwise the position is stored and modCount is bumped. With
	 * recomputeContents every derived field is dropped; without it the fields are kept unless
	 * compare data belongs to the target commit.
	 */
	public void setBlamePosition(@NotNull BlameRequest blamePosition,
	                             @Nullable Integer lineIndex,
	                             boolean followMoves,
	                             boolean recomputeContents
	)
	{
		flushUiQueue();

		if (lineIndex!=null && lineIndex<0)
			lineIndex = null;

		final BlameMapper blameMapper = blamePosition.getMapper();
		final FilePath filePath = blameMapper.getFilePath();
		final BlameMapper prevMapper = blameMapper.getPrevious();
		final KeyedValue baseCommitId = blamePosition.getCommitId();

		// Keeps the previous mapper when it covers the same path and the repository's result for
		// it already has lines for the base commit. The stored position then stays on that mapper
		// instead of the new one.
		if (prevMapper!=null && FilePath.samePath(prevMapper.getFilePath(), filePath))
		{
			final BlameResult blameResult = repository.getBlameResult(prevMapper, ignoreWhitespace, options.getEolMode()==EolMode.IGNORE, getCharset(), whitespaceMode);
			if (blameResult!=null && blameResult.getLines(baseCommitId)!=null)
				blamePosition = new BlameRequest(prevMapper, baseCommitId);
		}

		FileContentKey state = createState(blamePosition);
		final LocationState blameLocation = new LocationState(filePath, baseCommitId, lineIndex, state);

		// Same path, commit, line and option state, so there is nothing to do.
		if (Objects.equals(this.blameLocation, blameLocation))
			return;

		// Only the line differs. setBlameLineIndex handles it and leaves the position and modCount
		// as they are; a null lineIndex changes nothing.
		if (LocationState.sameIgnoringLine(this.blameLocation, blameLocation)) {
			if (lineIndex!=null)
				setBlameLineIndex(lineIndex);
			return;
		}

		logMessage("Set blame position to " + blamePosition + ", line " + (lineIndex!=null ? lineIndex : "<null>"));

		// The revision bump and the invalidation happen before the new position is stored, so a
		// fresh computation does not reuse cached results.
		if (recomputeContents) {
			++blameRevision;
			repository.invalidate();
		}

		this.blamePosition = blamePosition;
		this.blameLocation = blameLocation;
		this.followMoves = followMoves;
		this.modCount++;

		if (recomputeContents) {
			// Everything derived from the old position is dropped, so rows, history, commit files,
			// origins and compare data from the old file cannot mix with the new one. originMode
			// returns to candidate and progress to -1.
			lastBlamePosition = null;

			blameSelection = new LocationState(null, null, null, null);
			blameResult = null;
			blameLines = null;
			lineOrigins = null;
			blameRows = null;
			blameLineMatches = null;
			originData = null;
			lineTexts = null;
			lineRecords = null;
			blameOptions = BlameOptions.DEFAULT;

			commitTarget = new FileStateKey(null, null, null);
			linesMatchKey = new LocationState(null, null, null, null);
			commitFiles = null;
			commitFile = null;

			originCandidates = null;
			originCandidate = null;
			originCandidateFiles = null;
			originCandidateFile = null;
			originFile = null;
			originInlineChanges = null;
			originFromCommit = null;
			originToCommit = null;
			originRange = null;
			originProgress = -1;
			originMode = OriginMode.candidate;

			blameFile = null;
			originFileData = null;
			originLinesView = null;

			compareFile = null;
			compareData = null;
		}
		else {
			// The compare file belongs to the new base commit and has a commit, so its lines
			// become lineOrigins with empty labels. Blame rows and history are dropped until
			// updateBlame supplies new ones.
			if (compareFile!=null && compareData!=null && compareData.getCommit()!=null && Objects.equals(compareFile.getKey(), baseCommitId)) {
				blameResult = null;
				blameLines = null;
				blameRows = null;
				lineOrigins = compareData.getLines();
				blameLineMatches = BlameLabels.empty();
				originData = null;
				lastBlamePosition = null;
				blameSelection = new LocationState(null, null, null, null);
				lineTexts = null;
				lineRecords = null;
				blameOptions = BlameOptions.DEFAULT;
			}
		}

		fireChange("model-changed", "model-data-changed", "blame-position-changed");
	}

	/**
	 * Does nothing until a position exists. Otherwise it builds a mapper for commitId from the
	 * current mapper, base commit and path, and moves there while keeping the contents
	 * (recomputeContents is false).
	 */
	public void setBlameCommit(@NotNull KeyedValue commitId, @Nullable Integer lineIndex, boolean followMoves)
	{
		if (blamePosition==null)
			return;

		final BlameMapper blameMapper = blamePosition.getMapper();
		final KeyedValue baseCommitId = blamePosition.getCommitId();
		final FilePath filePath = blameMapper.getFilePath();
		BlameMapper mapper = BlameMapper.forCommit(blameMapper, baseCommitId, filePath, commitId);
		setBlamePosition(new BlameRequest(mapper, commitId), lineIndex, followMoves, false);
	}

	public @NotNull FileStateKey getLogTarget()
	{
		return logTarget;
	}

	/**
	 * Compared with equals, so an equivalent target fires nothing.
	 */
	public void setLogTarget(@NotNull FileStateKey target)
	{
		flushUiQueue();

		if (Objects.equals(target, logTarget))
			return;

		logMessage("Set log target position " + target);
		this.logTarget = target;
		fireChange("model-changed", "model-data-changed");
	}

	public @Nullable BlameRequest getBlamePosition()
	{
		return blamePosition;
	}

	public int getModCount()
	{
		return modCount;
	}

	public int getRevision()
	{
		return revision;
	}

	public @Nullable GitOid getHeadRevision()
	{
		return headRevision;
	}

	public void setRevision(@NotNull GitOid headRevision)
	{
		this.headRevision = headRevision;
	}

	public @NotNull LocationState getBlameLocation()
	{
		return blameLocation;
	}

	public @NotNull RefResolver getRefSource()
	{
		return refSource;
	}

	public void setRefSource(@NotNull RefResolver refSource)
	{
		this.refSource = refSource;
	}

	public @Nullable BlameRequest getLastBlamePosition()
	{
		return lastBlamePosition;
	}

	public @NotNull LocationState getBlameSelection()
	{
		return blameSelection;
	}

	/**
	 * Returns a read-only view. The BlameInfo elements are still changed in place later by the
	 * origin highlighting code.
	 */
	public @Nullable List<BlameInfo> getBlameRows()
	{
		return blameRows!=null
			? Collections.unmodifiableList(blameRows)
			: null;
	}

	public @Nullable List getLineTexts()
	{
		return lineTexts!=null
			? Collections.unmodifiableList(lineTexts)
			: null;
	}

	public @Nullable List<BlameInfo> getLineRecords()
	{
		return lineRecords!=null
			? Collections.unmodifiableList(lineRecords)
			: null;
	}

	public @Nullable BlameLabels getBlameLineMatches()
	{
		return blameLineMatches;
	}

	public @Nullable BlameLines getBlameLines()
	{
		return blameLines;
	}

	public @Nullable List getLineOrigins()
	{
		return lineOrigins;
	}

	public @Nullable BlameResult getBlameResult()
	{
		return blameResult;
	}

	public @Nullable OriginData getOriginData()
	{
		return originData;
	}

	public @NotNull BlameOptions getBlameOptions()
	{
		return blameOptions;
	}

	public @Nullable CommitView getOriginLinesView()
	{
		return originLinesView;
	}

	public @Nullable OriginData getOriginFileData()
	{
		return originFileData;
	}

	/**
	 * Applies a finished blame. The two checks require the location and the position to agree on
	 * path and commit. updateBlameLines must run before updateBlameContents, because the second
	 * reads blameResult, blameRows and blameSelection, which the first sets. The option fields
	 * then take the values the result was requested with.
	 */
	public void updateBlame(
		@NotNull BlameResult blameResult,
		@NotNull LocationState contentsLocation,
		@NotNull BlameRequest contentsBlamePosition,
		int contentsRevision,
		@NotNull WhitespaceMode requestWhitespaceMode,
		@NotNull BlameOptions requestBlameOptions)
	{
		flushUiQueue();

		Assertions.check(Objects.equals(contentsLocation.getFilePath(), contentsBlamePosition.getMapper().getFilePath()));
		Assertions.check(Objects.equals(contentsLocation.getCommitId(), contentsBlamePosition.getCommitId()));

		updateBlameLines(
			blameResult,
			contentsLocation,
			contentsBlamePosition);
		updateBlameContents();

		// Example: revision 3 and an incoming revision 4 point logTarget at this file and commit;
		// a second result with revision 4 leaves any log target the user has set since. The commit
		// of contentsLocation must not be null here.
		if (contentsRevision>revision)
			logTarget = new FileStateKey(contentsBlamePosition.getMapper().getFilePath(), Assertions.notNull(contentsLocation.getCommitId()).getKey(), contentsLocation.getState());

		this.revision = contentsRevision;
		this.blameOptions = requestBlameOptions;
		this.whitespaceMode = requestWhitespaceMode;

		fireChange("model-changed", "model-data-changed", "blame-position-changed");
	}

	/**
	 * Moves the selection within the current rows without touching position or modCount. The index
	 * must lie in 0..lineCount-1 of blameLines, or be null. Both blameSelection and blameLocation
	 * keep their path, commit and state and take only the new line. updateBlameContents then
	 * rebuilds the history of that line.
	 */
	public void setBlameLineIndex(@Nullable Integer lineIndex)
	{
		flushUiQueue();

		if (blameSelection!=null && Objects.equals(blameSelection.getLineIndex(), lineIndex))
			return;

		logMessage("Set blame line index to " + lineIndex);
		Assertions.check(blameLines==null || lineIndex==null || lineIndex>=0 && lineIndex<blameLines.getLineCount());
		blameSelection = new LocationState(blameSelection.getFilePath(), blameSelection.getCommitId(), lineIndex, blameSelection.getState());
		blameLocation = new LocationState(blameLocation.getFilePath(), blameLocation.getCommitId(), lineIndex, blameLocation.getState());

		updateBlameContents();

		fireChange("model-changed", "model-data-changed");
	}

	public @Nullable BlameData getCommitFile()
	{
		return commitFile;
	}

	public @NotNull FileStateKey getCommitTarget()
	{
		return commitTarget;
	}

	public @Nullable List<BlameData> getCommitFiles()
	{
		return commitFiles!=null
			? Collections.unmodifiableList(commitFiles)
			: null;
	}

	/**
	 * Compared by identity. A file that is not in commitFiles is logged and replaced by null, and
	 * that null is still stored and fired.
	 */
	public void setCommitFile(@Nullable BlameData commitFile)
	{
		flushUiQueue();

		if (commitFile==this.commitFile)
			return;

		if (commitFile!=null && commitFiles!=null && !commitFiles.contains(commitFile))
		{
			log.warn("Commit file " + commitFile + " not contained in " + commitFiles);
			commitFile = null;
		}

		logMessage("Set commit file " + commitFile);
		this.commitFile = commitFile;
		fireChange("model-changed", "model-data-changed");
	}

	/**
	 * Replaces the file list and keeps the selection by path where it can. If no entry matches,
	 * the first entry is selected; for an empty list the selection is null.
	 */
	public void setCommitFiles(@NotNull FileStateKey target, @Nullable RepoPath selectedFilePath, @NotNull List<BlameData> commitFiles)
	{
		flushUiQueue();

		logMessage("Set commit files for " + target);

		this.commitTarget = target;
		this.commitFiles = commitFiles;
		// The previously selected file's path wins over selectedFilePath. Example: old selection
		// a/b and new list [x, a/b] select the a/b entry even if selectedFilePath names x.
		final RepoPath filePath = commitFile!=null
			? commitFile.getPath()
			: selectedFilePath;
		this.commitFile = null;
		if (filePath!=null)
			for (final BlameData commitFile: commitFiles)
				if (commitFile.getPath().equals(filePath)) {
					this.commitFile = commitFile;
					break;
				}
		if (this.commitFile==null && commitFiles.size()>0)
			this.commitFile = commitFiles.get(0);

		fireChange("model-changed", "model-data-changed");
	}

	public @Nullable OriginCandidate getOriginCandidate()
	{
		return originCandidate;
	}

	public @NotNull LocationState getLinesMatchKey()
	{
		return linesMatchKey;
	}

	public @NotNull LocationState getOriginLocation()
	{
		return originLocation;
	}

	public @Nullable KeyedValue getOriginCommit()
	{
		return originCommit;
	}

	public @Nullable List<OriginCandidate> getOriginCandidates()
	{
		return originCandidates!=null
			? Collections.unmodifiableList(originCandidates)
			: null;
	}

	public @Nullable List<BlameData> getOriginCandidateFiles()
	{
		return originCandidateFiles!=null
			? Collections.unmodifiableList(originCandidateFiles)
			: null;
	}

	public @Nullable BlameData getOriginCandidateFile()
	{
		return originCandidateFile;
	}

	public @Nullable BlameData getOriginFile()
	{
		return originFile;
	}

	public @Nullable ComparisonResult getOriginInlineChanges()
	{
		return originInlineChanges;
	}

	public @Nullable KeyedValue getOriginFromCommit()
	{
		return originFromCommit;
	}

	public @Nullable KeyedValue getOriginToCommit()
	{
		return originToCommit;
	}

	public @Nullable BlameHunk getOriginMatch()
	{
		return originMatch;
	}

	public @Nullable Priority getPriority()
	{
		return originLevel;
	}

	public @Nullable RangeMatcher getOriginRange()
	{
		return originRange;
	}

	public int getOriginProgress()
	{
		return originProgress;
	}

	/**
	 * No equality check: every call stores the value and fires an event.
	 */
	public void setOriginProgress(int originProgress)
	{
		flushUiQueue();

		this.originProgress = originProgress;
		fireChange("model-changed", "model-origin-progress-changed");
	}

	/**
	 * Stores new candidates for linesMatchKey and picks defaults: pickOriginCandidate chooses the
	 * candidate and the first file becomes the candidate file. The order matters:
	 * computeOriginLevel reads the originCandidates field, and recomputeOrigin and
	 * refreshOriginHighlights read the fields set before them.
	 */
	public void setOriginMatches(
		@NotNull LocationState linesMatchKey,
		@Nullable KeyedValue originCommit,
		@NotNull List<OriginCandidate> originCandidates,
		@NotNull List<BlameData> originCandidateFiles,
		@Nullable RangeMatcher originRange)
	{
		flushUiQueue();

		logMessage("Set commit lines matches for " + linesMatchKey);

		this.linesMatchKey = linesMatchKey;
		this.originCommit = originCommit;
		this.originCandidates = originCandidates;
		originCandidate = BlameModel2.pickOriginCandidate(originCandidates);
		this.originCandidateFiles = originCandidateFiles;
		originCandidateFile = originCandidateFiles.size()>0
			? originCandidateFiles.get(0)
			: null;
		this.originLevel = computeOriginLevel();
		this.originRange = originRange;
		originProgress = -1;
		recomputeOrigin();
		refreshOriginHighlights();

		fireChange("model-changed", "model-data-changed");
	}

	/**
	 * Same membership check as setCommitFile. A foreign candidate becomes null, and the origin and
	 * highlights are rebuilt either way.
	 */
	public void setOriginCandidate(@Nullable OriginCandidate originCandidate)
	{
		flushUiQueue();

		if (originCandidate==this.originCandidate)
			return;

		if (originCandidate!=null && originCandidates!=null && !originCandidates.contains(originCandidate))
		{
			log.warn("Origin candidate " + originCandidate + " not contained in " + originCandidates);
			originCandidate = null;
		}

		logMessage("Set origin candidate " + originCandidate);
		this.originCandidate = originCandidate;
		recomputeOrigin();
		refreshOriginHighlights();

		fireChange("model-changed", "model-data-changed");
	}

	/**
	 * Same membership check as setOriginCandidate. Only the origin fields are rebuilt; blame row
	 * highlights are left as they are.
	 */
	public void setOriginCandidateFile(@Nullable BlameData originCandidateFile)
	{
		flushUiQueue();

		if (originCandidateFile==this.originCandidateFile)
			return;

		if (originCandidateFile!=null && originCandidateFiles!=null && !originCandidateFiles.contains(originCandidateFile))
		{
			log.warn("Origin candidate file " + originCandidateFile + " not contained in " + originCandidateFiles);
			originCandidateFile = null;
		}

		logMessage("Set origin candidate file " + originCandidateFile);
		this.originCandidateFile = originCandidateFile;
		recomputeOrigin();
		fireChange("model-changed", "model-data-changed");
	}

	public @NotNull LocationState getViewLocation()
	{
		return viewLocation;
	}

	public void setOriginMode(@NotNull OriginMode originMode)
	{
		flushUiQueue();

		if (originMode==this.originMode)
			return;

		this.originMode = originMode;
		recomputeOrigin();
		fireChange("model-changed", "model-data-changed");
	}

	/**
	 * updateOriginFileContents must run first: it builds originLinesView and originFileData, and
	 * updateOriginData does nothing without them. The inline changes passed on are those of
	 * matchedBlameData, or null.
	 */
	public void setOriginSelection(
		@NotNull LocationState viewLocation,
		@Nullable FileContentsHolder contentsBeforeProcessing,
		@Nullable OriginData matchedBlameData,
		@Nullable BlameData originBlameFile,
		@Nullable BlameHunk linesMatch)
	{
		flushUiQueue();

		this.viewLocation = viewLocation;

		updateOriginFileContents(contentsBeforeProcessing, matchedBlameData, originBlameFile);
		updateOriginData(
			linesMatch,
			matchedBlameData!=null
				? matchedBlameData.getInlineChanges()
				: null);
		refreshOriginHighlights();

		fireChange("model-changed", "model-data-changed");
	}

	/**
	 * Like setOriginSelection, but keeps the current origin view and data. When no view exists,
	 * only viewLocation and the highlights change.
	 */
	public void updateOriginMatches(
		@NotNull LocationState viewLocation,
		@Nullable BlameHunk linesMatch,
		@Nullable ComparisonResult inlineChanges)
	{
		flushUiQueue();

		this.viewLocation = viewLocation;

		updateOriginData(linesMatch, inlineChanges);
		refreshOriginHighlights();

		fireChange("model-changed", "model-data-changed");
	}

	public @Nullable BlameData getCompareFile()
	{
		return compareFile;
	}

	public @Nullable OriginData getCompareData()
	{
		return compareData;
	}

	/**
	 * Skips only when both references are identical to the stored ones.
	 */
	public void setCompareFile(@Nullable OriginData compareData,
	                           @Nullable BlameData compareFile)
	{
		flushUiQueue();

		if (compareData==this.compareData && compareFile==this.compareFile)
			return;

		if (compareFile==null)
			logMessage("Clearing compare file contents");
		else
			logMessage("Updating compare file contents for " + compareFile);

		this.compareFile = compareFile;
		this.compareData = compareData;

		fireChange("model-changed", "model-data-changed");
	}

	/**
	 * Only deepens the indent of debug messages; events still fire on every call in between.
	 */
	public void beginBatch()
	{
		logIndent++;
	}

	public void endBatch()
	{
		logIndent--;
	}

	/**
	 * Keeps the path, commit and line, and swaps in a state built from the current options.
	 * logTarget gets the same state, so both follow the option change.
	 */
	private void recomputeBlameLocation()
	{
		final FileContentKey state = createState(blamePosition);
		blameLocation = new LocationState(blameLocation.getFilePath(), blameLocation.getCommitId(), blameLocation.getLineIndex(), state);
		modCount++;

		logTarget = new FileStateKey(logTarget.getRepository(), logTarget.getPath(), state);
	}

	/**
	 * Clears the origin fields and fills them again from the current mode. In candidate mode, a
	 * candidate without a match leaves every field empty except originFile.
	 */
	private void recomputeOrigin()
	{
		originLocation = new LocationState(null, null, null, null);

		originFile = null;
		originInlineChanges = null;
		originFromCommit = null;
		originToCommit = null;

		if (originMode==OriginMode.candidate) {
			originMatch = originCandidate!=null
				? originCandidate.getMatch()
				: null;
			originFile = originCandidate!=null
				? originCandidate.getFile()
				: null;

			if (originMatch==null)
				return;

			final BlameData commitFile = Assertions.notNull(originCandidate).getFile();
			// The location uses linesMatchKey's path and state, the candidate file's commit, and
			// the center line of the match's from range.
			originLocation = new LocationState(linesMatchKey.getFilePath(), commitFile.getKey(), originMatch.getFromRange().getCenter(), linesMatchKey.getState());

			// The commit of the match's to range becomes originFromCommit. For CREATION both ends
			// are the same commit.
			originFromCommit = originMatch.getToRange().getCommitId();
			final LinesMatchType matchType = originMatch.getType();
			if (matchType==LinesMatchType.CREATION)
				originToCommit = originFromCommit;
			else {
				// Any match that is not CREATION must be IN_PLACE or SIMILARITY. For those, the
				// file's commit becomes originToCommit unless the file was removed, in which case
				// it stays null.
				Assertions.check(matchType==LinesMatchType.IN_PLACE || matchType==LinesMatchType.SIMILARITY);
				originToCommit = Assertions.notNull(originFile).getChangeKind()!=FileChangeType.REMOVAL
					? originFile.getKey()
					: null;
			}
		}
		else {
			originMatch = null;
			if (originCandidateFile!=null)
			{
				originLocation = new LocationState(linesMatchKey.getFilePath(), originCandidateFile.getKey(), 0, linesMatchKey.getState());

				originFile = originCandidateFile;
				originInlineChanges = originCandidateFile.getComparison();

				originFromCommit = originCandidateFile.getBeforeKey();
				originToCommit = originCandidateFile.getChangeKind()!=FileChangeType.REMOVAL
					? originCandidateFile.getKey()
					: null;

				// These checks hold by the assignments just above.
				Assertions.check(originFromCommit==null || Objects.equals(originFromCommit, originCandidateFile.getBeforeKey()));
				Assertions.check(originToCommit==null || Objects.equals(originToCommit, originCandidateFile.getKey()));
			}
		}
	}

	/**
	 * Writes change marks onto blameRows and onto the origin view entries only when every
	 * condition below holds; otherwise both are reset.
	 */
	private void refreshOriginHighlights()
	{
		final BlameHunk originMatch = this.originCandidate!=null
			? this.originCandidate.getMatch()
			: null;
		final KeyedValue fromCommit = originMatch!=null
			? originMatch.getFromRange().getCommitId()
			: null;
		final KeyedValue toCommit = originMatch!=null
			? originMatch.getToRange().getCommitId()
			: null;

		// Compared by identity below: the view must hold the very match of the selected candidate.
		final BlameHunk originMatch2 = originLinesView!=null
			? originLinesView.getSelection()
			: null;
		final BlameCommit blameCommit = originFileData!=null
			? originFileData.getParentCommit()
			: null;
		final KeyedValue blamingCommit = blameCommit!=null
			? blameCommit.getCommitId()
			: null;

		// The selected index lies within blameRows, because updateBlameLines clamps it and
		// blameRows has exactly one entry per line of blameLines.
		final BlameInfo blameLine = blameRows!=null && blameSelection.getLineIndex()!=null
			? blameRows.get(blameSelection.getLineIndex())
			: null;
		final LineRevision lineRevision = blameLine!=null
			? blameLine.getLineRevision()
			: null;
		final KeyedValue revisionCommit = lineRevision!=null
			? lineRevision.getCommitId()
			: null;
		final List matchDatas = originFileData!=null
			? originFileData.getParentLines()
			: null;

		// Conditions: a non-CREATION candidate match that the view holds; a from commit equal to
		// the commit of the selected row's revision; a to commit equal to the parent commit of
		// originFileData; parent lines present; and the selection equal to linesMatchKey.
		if (originMatch!=null && originMatch.getType()!=LinesMatchType.CREATION
			&& originMatch==originMatch2
			&&  fromCommit!=null && Objects.equals(fromCommit, revisionCommit)
			&&    toCommit!=null && Objects.equals(toCommit, blamingCommit)
			&& matchDatas!=null && Objects.equals(blameSelection, linesMatchKey)
			)
		{
			// originLinesView is not null here, because originMatch2 equals the non-null
			// originMatch.
			ModificationsPopulator.populateChange(originMatch, Assertions.notNull(lineOrigins), blameRows, matchDatas, originLinesView.getLines(), options);
		}
		else{
			ModificationsPopulator.resetChange(blameRows, originLinesView!=null ? originLinesView.getLines() : null);
		}
	}

	/**
	 * Null when there are no candidates; high when hasSingleHighSimilarity holds, otherwise low.
	 */
	private @Nullable Priority computeOriginLevel()
	{
		if (originCandidates==null || originCandidates.isEmpty())
			return null;

		return hasSingleHighSimilarity(originCandidates)
			? Priority.high
			: Priority.low;
	}

	/**
	 * Every public mutator ends here, passing the reason first and then the topics.
	 */
	private void fireChange(@NotNull String reason, @NotNull String... topics)
	{
		eventBus.fire(reason, topics);
	}

	/**
	 * Replaces the rows with those of the given result. It returns without any change when the
	 * result has no lines for the commit, or the commit is null.
	 */
	private void updateBlameLines(
		@NotNull BlameResult blameResult,
		@NotNull LocationState contentsLocation,
		@NotNull BlameRequest contentsBlamePosition)
	{
		final KeyedValue baseCommitId = contentsLocation.getCommitId();
        final BlameLines blameLines = baseCommitId != null ? blameResult.getLines(baseCommitId) : null;
        if (blameLines == null)
            return;

		final FilePath filePath = blameResult.getMapper().getFilePath();
		boolean sameFilePath = FilePath.samePath(filePath, contentsLocation.getFilePath());
		// True when the path, the commit of the current selection and the stored result all match.
		// In that case the line from contentsLocation is kept as it is.
		boolean samePosition = sameFilePath
			&& Objects.equals(baseCommitId, blameSelection.getCommitId())
			&& (this.blameResult!=null && BlameCache.isSameResult(blameResult, this.blameResult));
		this.blameResult = blameResult;

		// Decoding is skipped when the same BlameLines instance arrives again.
		if (blameLines!=this.blameLines)
			lineOrigins = BlameLines.decodeLines(blameLines, getCharset());

		this.blameLines = blameLines;
		blameRows = createBlameLines(this.blameLines, blameResult);
		Assertions.check(blameLines.getLineCount()==blameRows.size());

		blameLineMatches = BlameLabels.build(blameRows, blameLines.getBaseCommit(), settings.getSettings().getDateFormat());
		originData = createOriginData(this.blameLines, blameResult);

		Integer followLineIndex = contentsLocation.getLineIndex();
		if (!samePosition)
		{
			final Integer blameLineIndex = blameSelection.getLineIndex();
			final KeyedValue blameCommitId = blameSelection.getCommitId();
			// The old selected line is mapped from its commit to the new base commit. This happens
			// only when followMoves is set, the result is detailed, a line was selected, and the
			// result has lines for both commits.
			final Integer movedIndex = followMoves && blameCommitId!=null && blameResult.isDetailed() && blameLineIndex!=null
				? blameResult.getLines(baseCommitId)!=null && blameResult.getLines(blameCommitId)!=null
				? new BlameMapper2(blameResult).mapLine(blameLineIndex, blameCommitId, baseCommitId)
				: null
				: null;
			Integer blameLocationLineIndex = blameLocation.getLineIndex();
			followLineIndex = blameLocationLineIndex!=null && blameLocationLineIndex<blameLines.getLineCount()
				? blameLocationLineIndex
				: movedIndex;
		}

		// Out-of-range values become null. Example: with 10 rows, 12 or -1 leave no selection.
		if (followLineIndex!=null && (followLineIndex<0 || followLineIndex>=blameRows.size()))
			followLineIndex = null;

		// The path comes from the result's mapper, and the state from the current options, not
		// from contentsLocation.
		blameSelection = new LocationState(filePath, baseCommitId, followLineIndex, createState(blamePosition));
		this.lastBlamePosition = contentsBlamePosition;
	}

	/**
	 * Builds the history of the selected line. Each expanded revision adds one text line and one
	 * BlameInfo. The lists are cleared when there is no result, no rows or no selected line.
	 */
	private void updateBlameContents()
	{
		if (blameResult==null || blameRows==null) {
			lineTexts = null;
			lineRecords = null;
			return;
		}

		final Charset charset = getCharset();
		final Integer lineIndex = blameSelection != null ? blameSelection.getLineIndex() : null;
		// Uses the same lock on blameResult as createBlameLines and createOriginData.
		synchronized (blameResult)
		{
			if (lineIndex==null)
			{
				lineTexts = null;
				lineRecords = null;
			} else {
				lineTexts = new ArrayList<>();
				lineRecords = new ArrayList<>();
				boolean forReview = blameResult.isDetailed();
				BlameCommit baseBlameCommit = Assertions.notNull(blameLines).getBaseCommit();
				// The selected index was clamped to the row count, so getLine stays in range.
				final Set<LineRevision> lines = Collections.singleton(blameLines.getLine(lineIndex));

				final Iterable<LineRevision> inflatedLineRevisions = LineRevision.expand(lines, false);

				for (final LineRevision lineRevision : inflatedLineRevisions)
				{
					boolean isKnown = !lineRevision.isUncommitted();
					final BlameCommit blameCommit = lineRevision.getSourceCommit();
					boolean isLast = blameCommit!=null && Objects.equals(blameLines.getCommitId(), blameCommit.getCommitId());
					final CommitInfo commitInfo = blameCommit!=null ? blameCommit.getCommitInfo() : null;
					// Each history row counts as its own block start, untinted, with block id 0
					// and no header attached. The revision is attached only for detailed results.
					final BlameInfo blameInfo = new BlameInfo(forReview ? lineRevision : null, commitInfo, true, false, 0, baseBlameCommit, isKnown, isLast, false, false);
					lineTexts.add(lineRevision.getText(charset));
					lineRecords.add(blameInfo);
				}
			}

			// The labels are rebuilt from a copy of blameRows, also when no line is selected.
			blameLineMatches = BlameLabels.build(new ArrayList<BlameInfo>(blameRows), Assertions.notNull(blameLines).getBaseCommit(), settings.getSettings().getDateFormat());
		}
	}

	/**
	 * Always stores blameFile and originFileData. Missing parent lines or a missing parent commit
	 * drop the view and clear the match marks on the blame rows. A new view is built only when all
	 * inputs are present.
	 */
	private void updateOriginFileContents(
		@Nullable FileContentsHolder newOriginContents,
		@Nullable OriginData originBlameData,
		@Nullable BlameData originBlameFile)
	{
		blameFile = originBlameFile;

		List lineOrigins = originBlameData!=null ? originBlameData.getParentLines() : null;
		BlameCommit blameCommit = originBlameData!=null ? originBlameData.getParentCommit() : null;
		if (lineOrigins==null || blameCommit==null)
		{
			if (originLinesView!=null) {
				logMessage("Clearing origin lines");
			}
			originLinesView = null;
			clearOriginLines();
		}

		originFileData = originBlameData;

		if (newOriginContents==null || originBlameData==null || blameFile==null || lineOrigins==null || blameCommit==null)
			return;

		logMessage("Set origin file contents for " + blameFile + " (content=" + originBlameData + ")");

		final List<DiffEntry2> diffEntries = new ArrayList<>();
		// One entry per parent line, so entry i stands for parent line i; updateOriginData later
		// checks this count.
		for (int lineIndex=0; lineIndex<Assertions.notNull(originBlameData.getParentLines()).size(); lineIndex++)
			diffEntries.add(new DiffEntry2(lineIndex));

		originLinesView = new CommitView(blameCommit, blameCommit.getId().getKey(), diffEntries);
	}

	/**
	 * Writes change marks from the inline hunks, and match marks from the lines match, onto the
	 * view entries and blame rows. It needs both the view and the data; otherwise it returns.
	 */
	private void updateOriginData(@Nullable BlameHunk newLinesMatch, @Nullable ComparisonResult inlineChanges) {
		if (originLinesView==null || originFileData==null)
			return;

		logMessage("Update origin datas for " + blameFile + " (match=" + newLinesMatch + ")");

		final KeyedValue matchCommitId = originLinesView.getRepository().getCommitId();

		// A match whose to range points at another commit than the view's commit is logged and
		// treated as no match.
		if (newLinesMatch!=null
				&& !Objects.equals(matchCommitId, newLinesMatch.getToRange().getCommitId()))
		{
			log.warn("BlameHunk commit does not correspond to origin view commit.");
			newLinesMatch = null;
		}

		// Compared by identity. Only the inline changes are swapped; lines and commits are carried
		// over.
		if (originFileData.getInlineChanges()!=inlineChanges)
			originFileData = new OriginData(originFileData.getParentLines(), originFileData.getLines(), inlineChanges, originFileData.getParentCommit(), originFileData.getCommit());

		Assertions.check(inlineChanges==null || inlineChanges.getBeforeKey().equals(matchCommitId));

		originLinesView.setSelection(newLinesMatch);
		List<DiffEntry2> diffEntries = originLinesView.getLines();

		Assertions.check(Assertions.notNull(originFileData.getParentLines()).size()==diffEntries.size());

		// All change marks are cleared first, so the hunks below start from a blank state.
		for (final DiffEntry2 diffEntry : diffEntries) {
			Assertions.notNull(diffEntry).setStatuses(null, null, null, false, false, false);
		}

		if (inlineChanges!=null) {
			List<Hunk> hunks = inlineChanges.getHunks();
			for (final Hunk hunk : hunks) {
				// Zero old lines make an addition, zero new lines a removal, and anything else a
				// modification; a hunk with both lengths zero counts as an addition.
				final boolean isAddition = hunk.getOldLength()==0;
				final boolean isRemoval = hunk.getNewLength()==0;
				final int start = hunk.getOldStart();
				final ChangeStatus changeStatus = isAddition ? ChangeStatus.added : isRemoval ? ChangeStatus.removed : ChangeStatus.modified;
				if (isAddition) {
					// An addition marks the gap after an entry. Example: oldStart 4 gives entry 4
					// next change "added" and entry 5 previous change "added"; entry 5 is skipped
					// when it does not exist.
					updateOriginLine(start, null, null, changeStatus, Boolean.FALSE, Boolean.FALSE, null, null, null, false, false, false);
					if (start + 1<diffEntries.size())
						updateOriginLine(start + 1, null, changeStatus, null, Boolean.FALSE, Boolean.FALSE, null, null, null, false, false, false);
				}
				else
					for (int i = start; i<=hunk.getOldEnd(); i++) {
						// Every old line from start to oldEnd inclusive gets the status. Example:
						// start 2 and end 4 mark entries 2, 3 and 4, with 2 as change start and 4
						// as change end.
						updateOriginLine(
							i,
							changeStatus,
							null,
							null,
							i==start,
							i==hunk.getOldEnd(), null, null, null, false, null, null);
					}
			}
		}

		// The match belongs to a different selection, so the existing match marks are left in
		// place.
		if (newLinesMatch!=null && !Objects.equals(blameSelection, linesMatchKey))
			return;

		for (final DiffEntry2 diffEntry : diffEntries) {
			Assertions.notNull(diffEntry).setMatches(null, null, null, false, false, false);
		}

		// No match: besides the cleared entries, the match marks on the blame rows are cleared as
		// well.
		if (newLinesMatch==null) {
			clearOriginLines();
			return;
		}

		final RangeMatch fromMatch = newLinesMatch.getFromRange();
		final int fromMatchStart = fromMatch.getStart();
		final int fromMatchEnd = fromMatch.getEnd();
		final int fromMatchCenter = fromMatch.getCenter();

		for (int lineIndex=0; lineIndex<Assertions.notNull(blameRows).size(); lineIndex++) {
			final BlameInfo blameInfo = blameRows.get(lineIndex);
			if (blameInfo==null)
				continue;

			// The from range is inclusive on both ends. Example: start 3, end 5 and center 4 mark
			// rows 3 to 5, with 4 flagged as center; every other row loses its mark.
			if (lineIndex>=fromMatchStart && lineIndex<=fromMatchEnd)
				blameInfo.setMatch(newLinesMatch.getType(), lineIndex==fromMatchCenter,lineIndex==fromMatchStart,lineIndex==fromMatchEnd);
			else
				blameInfo.setMatch(null, false, false, false);
		}

		final RangeMatch toMatch = newLinesMatch.getToRange();
		final int toMatchStart = toMatch.getStart();
		final int toMatchEnd = toMatch.getEnd();
		final int toMatchCenter = toMatch.getCenter();
		final boolean matchInsertion =  newLinesMatch.isInsertion();
		final LinesMatchType originMatchKind = newLinesMatch.getType();
		// Any type other than SIMILARITY or IN_PLACE maps to creation.
		final MatchKind matchKind = originMatchKind==LinesMatchType.SIMILARITY
			? MatchKind.similarity
			: originMatchKind==LinesMatchType.IN_PLACE
				? MatchKind.inPlace
				: MatchKind.creation;

		// An insertion is marked like an addition: the start entry gets the next match kind and
		// the following entry gets the previous match kind, with no center, start or end flags.
		if (matchInsertion) {
			updateOriginLine(toMatchStart, null, null, null, null, null, null, null, matchKind, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
			updateOriginLine(toMatchStart + 1, null, null, null, null, null, null, matchKind, null, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
		}
		else
			for (int i = toMatchStart; i<=toMatchEnd; i++) {
				updateOriginLine(
					i,
					null,
					null,
					null,
					null,
					null, matchKind, null, null, i==toMatchCenter, i==toMatchStart, i==toMatchEnd);
			}
	}

	/**
	 * Clears the match on every blame row, and logs only when at least one row had one.
	 */
	private void clearOriginLines()
	{
		if (blameRows==null)
			return;

		boolean clearedSomething = false;
		for (final BlameInfo blameData : blameRows) {
			clearedSomething |= blameData.getMatchType()!=null;
			blameData.setMatch(null,false,false,false);
		}

		if (clearedSomething)
			logMessage("cleared blame data match types");
	}

	/**
	 * A null argument keeps the entry's current value, and a non-null one replaces it. Indexes
	 * outside the entries are ignored, which lets callers pass start + 1 at the last line. The
	 * fourth argument of setChange is always false.
	 */
	private void updateOriginLine(
		int lineIndex,
		@Nullable ChangeStatus status, @Nullable ChangeStatus previousStatus, @Nullable ChangeStatus nextStatus,
		@Nullable Boolean predecessorBreak, @Nullable Boolean successorBreak,
		@Nullable MatchKind matchKind, @Nullable MatchKind previousMatch, @Nullable MatchKind nextMatch,
		Boolean matchCenterBreak, @Nullable Boolean matchPredecessorBreak, @Nullable Boolean matchSuccessorBreak)
	{
		List<DiffEntry2> diffEntries = Assertions.notNull(originLinesView).getLines();
		if (lineIndex<0 || lineIndex>=diffEntries.size())
			return;

		DiffEntry2 entry = Assertions.notNull(diffEntries.get(lineIndex));
		entry.setStatuses(status!=null ? status : entry.getStatus(), previousStatus!=null
			? previousStatus
			: entry.getSourceStatus(), nextStatus!=null
			? nextStatus
			: entry.getTargetStatus(), false, predecessorBreak!=null ? predecessorBreak : entry.isRenamed(), successorBreak!=null ? successorBreak : entry.isCopied());
		entry.setMatches(matchKind!=null ? matchKind : entry.getLeftMatch(), previousMatch!=null
			? previousMatch
			: entry.getCenterMatch(), nextMatch!=null ? nextMatch : entry.getRightMatch(), matchCenterBreak!=null ? matchCenterBreak : entry.isModified(), matchPredecessorBreak!=null ? matchPredecessorBreak : entry.isLeftChanged(), matchSuccessorBreak!=null
			? matchSuccessorBreak
			: entry.isRightChanged());
	}

	private void logMessage(final String s) {
		log.debug(s + " [" + logIndent + "]");
	}

	/**
	 * Builds one BlameInfo per line. A new block starts whenever the commit differs from the
	 * previous line's. For detailed results odd block ids are tinted. Example: commits A, A, B, A
	 * give ids 1, 1, 2, 3, so rows 0, 1 and 3 are tinted.
	 */
	private static @NotNull List<BlameInfo> createBlameLines(
		@NotNull BlameLines blameLines,
		@NotNull BlameResult blameResult)
	{
		List<BlameInfo> result = new ArrayList<>();
		BlameCommit baseBlameCommit = blameLines.getBaseCommit();
		final BlameResult actualBlameResult = blameResult;

		LineRevision previousLineRevision = null;
		BlameInfo previousBlameLine = null;
		boolean previousWasLast = false;
		int blockId = 0;

		synchronized (blameResult)
		{
			boolean forReview = actualBlameResult.isDetailed();

			for (int i=0; i<blameLines.getLineCount(); i++)
			{
				final LineRevision lineRevision = blameLines.getLine(i);

				// The first line always starts a block. previousLineRevision is set whenever
				// previousBlameLine is.
				final boolean isNewBlock = previousBlameLine==null
					|| !Objects.equals(previousLineRevision.getCommit(), lineRevision.getCommit());
				blockId += isNewBlock ? 1 : 0;
				boolean isTinted = forReview && (blockId % 2)==1;

				final boolean isKnown = !lineRevision.isUncommitted();
				final BlameCommit blameCommit = lineRevision.getCommit();
				final boolean isLast = blameCommit!=null && Objects.equals(blameCommit.getCommitId(), blameLines.getCommitId());

				// Marks both ends of each run of lines from blameLines' own commit. Example: lines
				// X, C, C, Y, where C is that commit, set the from-header on row 1 and the
				// to-header on row 2. The last line of the file never gets a to-header.
				final boolean isFromHeaderAttached = !previousWasLast && isLast;
				final boolean isToHeaderAttached = isLast && i < blameLines.getLineCount()-1
					&& !Objects.equals(blameLines.getLine(i+1).getCommitId(), blameLines.getCommitId());

				CommitInfo commitInfo = blameLines.getLine(i).getCommit()!=null ? blameLines.getLine(i).getCommit().getCommitInfo() : null;
				BlameInfo blameData = new BlameInfo(forReview ? lineRevision : null, commitInfo, isNewBlock, isTinted, blockId, baseBlameCommit, isKnown, isLast, isFromHeaderAttached, isToHeaderAttached);
				previousBlameLine = blameData;
				previousLineRevision = lineRevision;
				previousWasLast = isLast;

				result.add(blameData);
			}
		}

		return result;
	}

	/**
	 * Pairs this commit's decoded lines with its parent's. Without a parent, only the lines and
	 * the base commit are filled in. With hunks, inline changes are detected within the time
	 * budget.
	 */
	private OriginData createOriginData(
		@NotNull BlameLines blameLines,
		@NotNull BlameResult blameResult)
	{
		final BlameResult actualBlameResult = blameResult;
		synchronized (actualBlameResult)
		{
			List lineOrigins = BlameLines.decodeLines(blameLines, getCharset());

			BlameLines parentBlameLines = blameLines.getParent(true);
			if (parentBlameLines==null)
				return new OriginData(null, lineOrigins, null, null, blameLines.getBaseCommit());

			List parentLineOrigins = BlameLines.decodeLines(parentBlameLines, getCharset());
			List matchData = blameLines.getHunks();
			ComparisonResult inlineChanges = null;
			if (matchData!=null) {
				SpanAssigner spanAssigner = null;
				try {
					// Example: with the default of 150, a check 160 ms after this point throws and
					// ends the detection.
					long t1 = System.currentTimeMillis();
					// aborts the detection once the time allowed in the GUI thread is used up
					spanAssigner = (SpanAssigner) InlineChangeDetector.detect(parentLineOrigins, lineOrigins, true, matchData, getOptionsState(), () ->
					{
						final long t2 = System.currentTimeMillis() - t1;
						if (t2 >= INNERLINE_CHANGE_MAX_DURATION) {
							throw new CancelledException();
						}
					}).b;
				}
				catch (CancelledException ignored) {
					// After cancellation spanAssigner stays null, but an InlineChanges object is
					// still built from the hunks.
					log.warn("Expensive inline-change detection postponed for " + blameLines.getCommitId());
				}
				inlineChanges = new ComparisonResult(matchData, blameLines.getCommitId(), parentBlameLines.getCommitId(), spanAssigner);
			}
			return new OriginData(
				parentLineOrigins,
				lineOrigins,
				inlineChanges,
				parentBlameLines.getBaseCommit(),
				blameLines.getBaseCommit());
		}
	}

	/**
	 * Skips candidates without a match. At most one IN_PLACE and one CREATION candidate are
	 * allowed, and all others must be SIMILARITY. Example: in-place 0.8 against similarities 0.95
	 * and 0.7 picks the 0.95 candidate; in-place 0.95 would tie and win. Without similarity
	 * candidates, in-place comes first, then creation, then null.
	 */
	private static @Nullable OriginCandidate pickOriginCandidate(@NotNull List<OriginCandidate> originCandidates) {
		OriginCandidate inPlaceOriginCandidate = null;
		OriginCandidate renameOriginCandidate = null;
		final List<OriginCandidate> similarityOriginCandidates = new ArrayList<OriginCandidate>();

		for (final OriginCandidate originCandidate : originCandidates) {
			final BlameHunk linesMatch = originCandidate.getMatch();
			if (linesMatch==null)
				continue;

			final LinesMatchType matchType = linesMatch.getType();

			if (matchType==LinesMatchType.IN_PLACE) {
				Assertions.check(inPlaceOriginCandidate == null);
				inPlaceOriginCandidate = originCandidate;
			}
			else if (matchType==LinesMatchType.CREATION) {
				Assertions.check(renameOriginCandidate == null);
				renameOriginCandidate = originCandidate;
			}
			else {
				Assertions.check(matchType==LinesMatchType.SIMILARITY);
				similarityOriginCandidates.add(originCandidate);
			}
		}

		// The comparator is negated, so the list is sorted by descending similarity.
		similarityOriginCandidates.sort((o1, o2) -> -CompareUtil.compare(Assertions.notNull(o1.getMatch()).getSimilarity(), Assertions.notNull(o2.getMatch()).getSimilarity()));

		if (similarityOriginCandidates.size()>0) {
			final OriginCandidate bestSimilarityCandidate = similarityOriginCandidates.get(0);
			final boolean inPlaceOverrulesSimilarity = inPlaceOriginCandidate!=null
				&& inPlaceOriginCandidate.getMatch().getSimilarity()!=null
				&& inPlaceOriginCandidate.getMatch().getSimilarity().doubleValue()>=Assertions.notNull(Assertions.notNull(bestSimilarityCandidate.getMatch()).getSimilarity()).doubleValue();
			return inPlaceOverrulesSimilarity
				? inPlaceOriginCandidate
				: bestSimilarityCandidate;
		}
		else {
			return inPlaceOriginCandidate!=null
				? inPlaceOriginCandidate
				: renameOriginCandidate;
		}
	}

	/**
	 * True for fewer than two candidates. Otherwise only candidates with a known similarity count,
	 * and the result is true only when exactly one is above 0.9 and none is at or below it.
	 * Example: 0.95 and a null similarity give true; 0.95 and 0.5 give false; 0.95 and 0.92 give
	 * false.
	 */
	private static boolean hasSingleHighSimilarity(final List<OriginCandidate> originCandidates)
	{
		if (originCandidates==null || originCandidates.size()<2)
			return true;

		final List<OriginCandidate> source1 = new ArrayList<OriginCandidate>();
		final List<OriginCandidate> sourceRest = new ArrayList<OriginCandidate>();
		for (final OriginCandidate candidate : originCandidates)
		{
			final BlameHunk linesMatch = candidate.getMatch();
			if (linesMatch==null)
				continue;
			final Double similarity = linesMatch.getSimilarity();
			if (similarity==null)
				continue;

			if (similarity>0.9)
				source1.add(candidate);
			else
				sourceRest.add(candidate);
		}

		return source1.size()==1 && sourceRest.isEmpty();
	}
}
