/*
 * Builds the list of changed files of one commit, each with its diff, as a queued task. run opens
 * the repository and has collectChanges walk the commit against its first parent through a
 * ChangeCollector. It then replaces each entry with one carrying a ComparisonResult: an empty one
 * for binary files and a line diff otherwise. An optional ExtraChangesCalculator derives a second
 * list, and both lists reach the listener on the GUI thread. The static helpers at the end mark
 * per-line statuses in DiffEntry2 rows for one blame hunk, using JGit's histogram diff.
 */
package bravarix;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.RawText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ModificationsPopulator implements QueueTask {

	private static final Logger LOG = LoggerFactory.getLogger("bravarix.model.commitChanges");

	@NotNull private final FilePath repository;
	@NotNull private final GitOid filePath;
	@Nullable private final ExtraChangesCalculator calculator;
	@NotNull private final SettingsRepositoryPool repoProvider;
	private final ComparisonContext context;
	@NotNull final PopulationListener listener;
	@NotNull private final ArchiveInfo disposable;
	@NotNull private final DialogListener2 errorHandler;


	public static boolean isPathModified( RepoPath file, GitOid rev, RepositoryHandle cache ) throws CommandException {
		// The file is read at the commit for rev, and Repository2.isBinary is applied to it; a
		// null or non-TRUE result gives false.
		Repository2 repo = cache.getRepository();
		CommitInfo commit = repo.getCommitInfo(rev);
		Boolean ret = (Boolean) Repository2.readFile(file, commit, repo, Repository2::isBinary);
		return Boolean.TRUE.equals(ret);
	}

	@Nullable
	public static ComparisonResult compareCommitFiles( @NotNull KeyedValue beforePath, @NotNull KeyedValue afterPath, RepositoryHandle repo,
													   ComparisonContext context, boolean updateModifications, BlobCache cache ) throws CommandException, IOException {
		// The after side is loaded before the before side, and a null from either load makes the
		// method return null instead of a diff.
		KeyBindingPair after = BlobCache.load(afterPath, repo, cache);
		KeyBindingPair before = BlobCache.load(beforePath, repo, cache);
		if (after != null && before != null) {
			try {
				Equator equator = context.settings.getEquator();
				// readLines appends "\n" to every line, which is the form toLines expects when
				// special is false.
				List<String> beforeLines = readLines((RawText)before.content, context.charset);
				List<String> afterLines = readLines((RawText)after.content, context.charset);
				List<Edit> edits = DiffEngine.diff(beforeLines, afterLines, equator, false, true).getEdits();
				// Modification details are computed only on request; populateChange passes false,
				// so its comparisons carry null here.
				IndexPair fileContent = updateModifications
						? computeModifications(beforeLines, afterLines, false, edits, context.settings, DiffFlags.NONE)
						: null;
				List<Hunk> hunks = new ArrayList<>();
				for (Edit edit : edits) {
					hunks.add(new Hunk(edit.getBeginA(), edit.getEndA(), edit.getBeginB(), edit.getEndB()));
				}
				return new ComparisonResult(hunks, afterPath, beforePath, fileContent);
			} catch (AlgorithmException e) {
				// The algorithm failure is rethrown wrapped in ActionException.
				throw new ActionException(e);
			}
		} else {
			return null;
		}
	}

	@NotNull
	public static IndexPair computeModifications( List<String> beforeLines, List<String> afterLines, boolean special, List<Edit> edits,
												  CompareOptions settings, DiffFlags flags ) throws AlgorithmException {
		// The edits are sorted first, and the list passed in is handed to sortEdits rather than
		// changed here.
		List<Edit> sorted = DiffEngine.sortEdits(edits);
		IndexPair pair = ModificationsComputer.compute(new SequencePair(toLines(beforeLines, special), toLines(afterLines, special)), sorted, new HashSet<>(), settings, false, flags);
		return pair;
	}

	public ModificationsPopulator( @NotNull FilePath repository, @NotNull GitOid filePath, @Nullable ExtraChangesCalculator calculator,
								   ComparisonContext context, @NotNull SettingsRepositoryPool repoProvider, @NotNull PopulationListener listener,
								   @NotNull ArchiveInfo disposable, @NotNull DialogListener2 errorHandler ) {
		this.repository = repository;
		this.filePath = filePath;
		this.calculator = calculator;
		this.context = context;
		this.repoProvider = repoProvider;
		this.listener = listener;
		this.disposable = disposable;
		this.errorHandler = errorHandler;
	}

	@Override
	public String getName() {
		return "Populate-Modifications";
	}

	@Override
	public void run( @NotNull FlagState flag ) throws AlreadyDoneException {
		// onStart is posted to the GUI thread before any repository work begins.
		BlameModel2.runInGuiThread(listener::onStart, disposable, false);

		TreeFilterPolicy policy = repoProvider.createSettings(repository.getPath(), errorHandler);
		// try-with-resources closes the repository on every path, including cancellation and
		// errors.
		try (ManagedRepository repo = new ManagedRepository(this.repository, repoProvider, policy)) {
			AlreadyDoneException.throwIfDone(flag);
			// The cache is looked up by git directory and is used only by the calculator.
			NodeCache cache = NodeCacheRegistry.getInstance().getCache(repo.getRepository().getRepository().getGitDir());
			List<BlameData> changeList;
			List<BlameData> lineList;
			OffsetCounter counter = new OffsetCounter();
			// The progress has 100 steps; each ticks after an entry is populated or the calculator
			// reports progress, and onStep forwards the counter to the listener.
			StepProgress progress = new PopulateProgress(this, 100, false, false, counter);
			// One blob cache is shared by all populateChange calls of this run.
			BlobCache state = new BlobCache(false);
			try {
				changeList = new ArrayList<>();
				List<BlameData> changes = collectChanges(filePath, repo.getRepository(), flag);
				for (BlameData change : changes) {
					AlreadyDoneException.throwIfDone( flag);
					BlameData newData;
					if (change.isBinary()) {
						// binary files get an empty comparison instead of a diff
						KeyedValue beforeKey = change.getBeforeKey();
						// A binary file with a before side gets a comparison with no hunks and no
						// modifications; one without a before side gets null.
						ComparisonResult comparisonResult = (beforeKey != null) ? new ComparisonResult(Collections.emptyList(), change.getKey(), beforeKey, null) : null;
						newData = BlameData.withComparison(change, comparisonResult);
					} else {
						newData = populateChange(change, repo.getRepository(), context, state);
					}
					changeList.add(newData);
					counter.increment();
					progress.tick();
				}
				if (calculator != null) {
					// The lambda is the calculator's ProgressCallback, so its progress continues
					// the same counter.
					ProgressCallback callback = () -> {
						counter.increment();
						progress.tick();
					};
					lineList = calculator.calculate(changeList, repo, cache, callback, flag);
				} else {
					lineList = new ArrayList<>();
				}
				// The flag is checked again so a cancel during the calculator stops the run before
				// results are posted.
				AlreadyDoneException.throwIfDone(flag);
			} finally {
				// The counter is reset and progress finished even when the run fails or is
				// cancelled.
				counter.reset(0);
				progress.finish();
				progress.flush();
			}
			// Results are posted only after a full run; cancellation and errors skip onResult.
			BlameModel2.runInGuiThread(() -> listener.onResult(changeList, lineList), disposable, false);
		} catch (CancelledException2 ignored) {
		} catch (CommandException e) {
			// Command and IO failures are logged and shown through the error handler instead of
			// propagating.
			LOG.error(e.getMessage(), e);
			ErrorReporter.showError(e, true, errorHandler);
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
			ErrorReporter.showError(e, true, errorHandler);
		}
	}

	private List<BlameData> collectChanges( GitOid filePath, RepositoryHandle repo, FlagState flag ) throws CommandException {
		List<BlameData> changes = new ArrayList<>();
		// filePath is used here as a commit id: the commit is loaded and walked against its first
		// parent only, and a commit without parents walks against an empty list.
		CommitInfo rev = repo.getCommit(filePath);
		List<GitOid> parentRevs = rev.getParents();
		TreeWalker walker = new TreeWalker(repo, true, false);
		walker.walk(parentRevs.size() > 0 ? Collections.singletonList(parentRevs.get(0)) : Collections.emptyList(), filePath,
				new ChangeCollector(this, filePath, repo, changes, flag));
		return changes;
	}

	@NotNull
	private static BlameData populateChange( BlameData change, RepositoryHandle repo, ComparisonContext context, BlobCache state ) throws CommandException, IOException {
		BlameCommit commit = change.getCommit();
		// An entry without a commit side, as for additions, or a skipped one gets a null
		// comparison.
		if (commit != null && !change.isSkipped()) {
			// The commit key is the before path and the change key the after path.
			ComparisonResult comparison = compareCommitFiles(commit.getKey(), change.getKey(), repo, context, false, state);
			BlameData n = BlameData.withComparison(change, comparison);
			return n;
		} else {
			BlameData l = BlameData.withComparison(change, null);
			return l;
		}
	}

	@NotNull
	private static List<String> toLines( List<String> content, boolean special ) {
		List<String> lines = new ArrayList<>(content.size());
		for (String line : content) {
			if (special) {
				// With special set, lines must arrive without line ends and each gets "\n"
				// appended; otherwise each must already end in "\r" or "\n".
				Assertions.assertTrue(!line.endsWith("\r") && !line.endsWith("\n"));
				lines.add(line + "\n");
			} else {
				Assertions.assertTrue(line.endsWith("\r") || line.endsWith("\n"));
				lines.add(line);
			}
		}
		return lines;
	}

	@NotNull
	private static List<String> readLines(RawText text, Charset charset) {
		int count = text.size();
		List<String> lines = new ArrayList<>(count);
		for (int i = 0; i < count; ++i) {
			// Each raw line is decoded with the given charset, is expected to have no line end,
			// and gets "\n" appended.
			String str = charset.decode(text.getRawString(i)).toString();
			Assertions.assertTrue(!str.endsWith("\r") && !str.endsWith("\n"));
			lines.add(str + "\n");
		}
		return lines;
	}
	/**
	 * Marks the lines of the match's to range in the origin entries that the match's from range does
	 * not take over unchanged: removed ones as removed, changed ones as modified.
	 */
	public static void populateChange( @NotNull BlameHunk match, @NotNull List lines, @Nullable List<BlameInfo> blameRows, @NotNull List parentLines,
									   @NotNull List<DiffEntry2> entries, @NotNull Options options ) {
		// Every entry's statuses are cleared first, so entries outside the edits end up unmarked.
		resetChange(blameRows, entries);
		RangeMatch from = match.getFromRange();
		RangeMatch to = match.getToRange();
		// The parent lines are cut by the to range and the current lines by the from range, with
		// both ends inclusive in toText.
		org.eclipse.jgit.diff.RawText before = toText(parentLines, to.getStart(), to.getEnd());
		org.eclipse.jgit.diff.RawText after = toText(lines, from.getStart(), from.getEnd());
		// With EolMode.IGNORE, trailing whitespace differences do not count as changes.
		org.eclipse.jgit.diff.RawTextComparator comparator = options.getEolMode() == EolMode.IGNORE
				? org.eclipse.jgit.diff.RawTextComparator.WS_IGNORE_TRAILING
				: org.eclipse.jgit.diff.RawTextComparator.DEFAULT;
		for (org.eclipse.jgit.diff.Edit edit : new org.eclipse.jgit.diff.HistogramDiff().diff(comparator, before, after)) {
			// Deletes mark lines as removed and other edits as modified; inserts have an empty
			// before range, so they mark nothing.
			ChangeStatus status = edit.getType() == org.eclipse.jgit.diff.Edit.Type.DELETE ? ChangeStatus.removed : ChangeStatus.modified;
			for (int i = edit.getBeginA(); i < edit.getEndA(); i++) {
				int index = to.getStart() + i;
				// Lines mapping outside entries are skipped.
				if (index >= 0 && index < entries.size()) {
					// The last two flags mark the first and last line of each edit, here entry 12
					// as first and 13 as last.
					entries.get(index).setStatuses(status, null, null, false, i == edit.getBeginA(), i == edit.getEndA() - 1);
				}
			}
		}
	}

	public static void resetChange( @Nullable List<BlameInfo> blameRows, @Nullable List<DiffEntry2> entries ) {
		if (entries != null) {
			for (DiffEntry2 entry : entries) {
				// blameRows is not touched; only entries are cleared.
				entry.setStatuses(null, null, null, false, false, false);
			}
		}
	}

	@NotNull
	private static org.eclipse.jgit.diff.RawText toText( @NotNull List lines, int start, int end ) {
		StringBuilder text = new StringBuilder();
		for (int i = Math.max(0, start); i <= end && i < lines.size(); i++) {
			text.append(lines.get(i)).append('\n');
		}
		return new org.eclipse.jgit.diff.RawText(text.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}
}
