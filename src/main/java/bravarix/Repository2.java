/*
 * Wraps a JGit file repository behind one object that lazily opens a shared ObjectReader and
 * RevWalk, resolves revisions and refs, reads blobs and reflogs, and builds walkers, loaders and
 * rename detectors on top of that shared reader. Static helpers open a repository (following a
 * linked worktree's commondir file to the shared git directory), read files out of trees, and run
 * operations under a tree filter policy that turns missing tree objects into an explanatory error.
 * Most instance access goes through getRepository, getObjectReader or getRevWalk, each of which
 * first calls checkUsable on the thread guard created in the constructor. init() installs the
 * window cache settings and overwrites the static rename limits, so instances used before it runs
 * see JGit's defaults and the field defaults. close() releases the reader, the walk and the
 * repository, then disposes the guard.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescI;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.eclipse.jgit.diff.DiffConfig;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.errors.AmbiguousObjectException;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.errors.InvalidObjectIdException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.internal.JGitText;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.ObjectIdRef;
import org.eclipse.jgit.lib.ObjectStream;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.SymbolicRef;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.storage.file.WindowCacheConfig;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.util.RawParseUtils;
import org.eclipse.jgit.util.SystemReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Repository2 implements Closeable {
    /**
     * Read once at class load; pack files are memory-mapped only when both this flag and useMmap
     * are true, so with the defaults (false and true) they are not mapped.
     */
    private static final boolean useMmapForPackFiles = Settings.getBoolean("core.jgit.useMmapForPackFiles", false);
    private static final Logger LOG = LoggerFactory.getLogger("smartgit.core");
    /**
     * Declared with needsRestart = false and read on each runOperation call that passes no
     * explicit choice, so a change applies to the next operation.
     */
    @SuppressWarnings("deprecation")
    private static final BooleanProperty fetchTreesOnDemand = new @QPropDescB(
		key		= "core.partialClone.fetchTreesOnDemand",
		def		= false,
		needsRestart = false,
		desc	= "For partial clones, by default, SmartGit will not fetch missing trees but simply fail for performance reasons. *Warning!* " +
					"Changing this property to `true` will force to perform these operations but execution time may be " +
					"extremely long. Instead, it's strongly recommended to re-clone the repository with all trees present."
	) FetchTreesPropDesc();

	/**
	 * Hex name of the all-zero object id, forty '0' characters for SHA-1 ids.
	 */
	public static final String ZERO_ID = ObjectId.zeroId().name();
	/**
	 * Id of the empty blob converted once into this code's own id type.
	 */
	public static final GitOid EMPTY_BLOB_ID = IdConverter.toSha(Constants.EMPTY_BLOB_ID);

	/**
	 * Evaluated once during static initialization; later changes to the property are not seen by
	 * init().
	 */
	@SuppressWarnings("deprecation")
	private static boolean useMmap = new @QPropDescB(
		key		= "core.jgit.useMmap",
		def		= true,
		desc	= "This option specifies whether to use memory-mapped files to speed up low-level access to Git files"
	) MmapOption().getValue();

	/**
	 * Policy handed to TreeFilterPolicy checks in ensureObjectsPresent; runOperation and
	 * withFileSystemMode derive copies with a different policy instead of mutating this one.
	 */
	@NotNull
	private final TreeFilterPolicy fileSystemMode;

	/**
	 * Bound to the git directory and the constructing thread; checkUsable is called before the
	 * repository, reader or walk is handed out, and dispose runs at the end of close().
	 */
	private RepositoryHandle2 threadGuard;
	/**
	 * Default big-file threshold in bytes for rename detection; init() replaces it with the
	 * configured similarity limit.
	 */
	private static int renameFileSizeLimit = 1000000;
	/**
	 * Caps the rename matrix; createRenameDetector takes its square root as the maximum rename
	 * limit.
	 */
	private static int renameMaxMatrixSize = 100_000_000;
	/**
	 * Set to null by close(), after which getRepository fails its not-null assertion.
	 */
	private FileRepository repository;
	/**
	 * Created lazily by getObjectReader and shared by tree walks, RevWalks, rename detectors and
	 * copies made by withFileSystemMode.
	 */
	@Nullable
	private ObjectReader objectReader;
	/**
	 * Created lazily by getRevWalk for peel and parse calls; commit loaders get their own RevWalk
	 * instead.
	 */
	@Nullable
	private RevWalk revWalk;
	/**
	 * Set only for linked worktrees; its presence switches HEAD lookup to the worktree's own HEAD
	 * file.
	 */
	@Nullable
	private Path worktreeGitDir;

	/**
	 * The threshold is in megabytes and clamped to 50..2000; the default 50 becomes 50 * 1024 *
	 * 1024 = 52,428,800 bytes, and the maximum 2000 gives 2,097,152,000, which still fits in an
	 * int.
	 */
	public static void init() {
		@SuppressWarnings("deprecation")
		int streamFileThresholdMb = new @QPropDescI(
			key = "core.jgit.streamFileThreshold",
			min = 50,
			max = 2000,
			def = 50,
			desc = "This option roughly specifies the maximum Git object size (in MB) to be loaded " +
					"directly into memory. This helps to avoid out-of-memory-errors, but on the other hand certain " +
					"operations may become slow. This value may be used to tune performance, but it should be chosen with " +
					"care!",
			alternates = "core.jgit.streamFileTreshold,core.jgit.stream-file-treshold"
		) StreamFileThreshold().getValue();

		// These system properties are set before the cache config is installed, so JGit sees them
		// when it builds the window cache.
		System.setProperty("jgit.windowCache.registerMBeanMonitoring", "false");
		System.setProperty("jgit.fs.disallowReadPipe", "true");

		Environment.configure();
		// The config is global to JGit once install() runs, so it affects every repository opened
		// in the process, not just this class's instances.
		WindowCacheConfig config = new WindowCacheConfig();
		config.setExposeStatsViaJmx(false);
		config.setStreamFileThreshold(streamFileThresholdMb * 1024 * 1024);
		// Mapping needs both switches, so disabling core.jgit.useMmap turns it off regardless of
		// the pack-file flag.
		config.setPackedGitMMAP(useMmap && useMmapForPackFiles);
		if (DebugFlags.isDebug())
			System.setProperty("jgit.debugOpenPacks", "true");
		config.install();

		@SuppressWarnings("deprecation")
		int similarityFileSizeLimit = new @QPropDescI(
			key = "core.jgit.similarityFileSizeLimit",
			def = 1000000,
			desc = "The detection of renamed files is by default disabled for very large files. " +
					"Use this option to adjust when a file is considered 'large'. The value should be given in bytes.",
			alternates = "core.jgit.similarity-file-size-limit"
		) SimilarityFileSizeLimit().getValue();
		// Stored in a static field read by every later createRenameDetector call.
		renameFileSizeLimit = similarityFileSizeLimit;

		@SuppressWarnings("deprecation")
		int maxMatrixSize = new @QPropDescI(
				key = "core.jgit.rename.maxMatrixSize",
				def = 100_000_000,
				desc = "Under certain circumstances an expensive rename detection matrix has to be built which is limited in size by this system property."
		) RenameMaxMatrixSize().getValue();
		// With the default 100,000,000, createRenameDetector allows at most sqrt(100,000,000) =
		// 10,000 renames.
		renameMaxMatrixSize = maxMatrixSize;
	}

	/**
	 * The walker gets a new wrapper over the same FileRepository with TreeFilterPolicy.NONE, and a
	 * node cache looked up by the git directory path, so walkers for the same directory reuse one
	 * cache.
	 */
	public static RefWalker createRefWalker(Repository2 repository) {
		NodeCache cache = NodeCacheRegistry.getInstance().getCache(repository.getRepository().getDirectory().toPath());
		Repository2 repo = new Repository2(repository.getRepository(), TreeFilterPolicy.NONE);
		return new RefWalker(cache, NodeTask.forRepository(repo));
	}

	@Nullable
	public static Object readFile(@NotNull RepoPath path, @NotNull CommitInfo commit, @NotNull Repository2 repository, @NotNull StreamConsumer consumer) throws CommandException {
		return readFileAt(path, commit.getTreeId(), repository, consumer, false);
	}

	@Nullable
	public static Object readFile(@NotNull RepoPath path, @NotNull GitOid treeId, @NotNull Repository2 repository, @NotNull StreamConsumer consumer) throws CommandException {
		return readFileAt(path, treeId, repository, consumer, false);
	}

	@Nullable
	public static Object readFileOrFail(@NotNull RepoPath path, @NotNull GitOid treeId, @NotNull Repository2 repository, @NotNull StreamConsumer consumer) throws CommandException {
		return readFileAt(path, treeId, repository, consumer, true);
	}

	/**
	 * Looks up the path in a single root tree, so index 0 of the finder refers to that tree;
	 * returns null when the path or its id is absent.
	 */
	@Nullable
	public static IndexPair findFileBlob(@NotNull RepoPath path, @NotNull GitOid treeId, @NotNull Repository2 repository) {
		TreeEntryFinder finder = repository.lookupFile(path, false, treeId);
		if (finder == null)
			return null;
		GitOid blobId = finder.getObjectId(0);
		if (blobId == null)
			return null;
		return new IndexPair(blobId, finder.getFileMode(0));
	}

	/**
	 * Always asks readObject to fail when the object cannot be loaded, so a null result can only
	 * come from the consumer itself.
	 */
	@Nullable
	public static Object readBlob(Repository2 repository, GitOid id, @NotNull StreamConsumer consumer) throws CommandException {
		return repository.readObject(id, consumer, true);
	}

	/**
	 * Adds an assertion that the consumer produced a non-null result.
	 */
	@NotNull
	public static Object readBlobNotNull(Repository2 repository, GitOid id, @NotNull StreamConsumer consumer) throws CommandException {
		Object result = Assertions.notNull(readBlob(repository, id, consumer));
		return result;
	}

	/**
	 * Loads the JGit, system and user configuration chain without any repository-local config.
	 */
	@NotNull
	public static RepoConfig openUserConfig(Environment env) throws ConfigException {
		try {
			return new RepoConfig(loadSystemConfigs(env.getFs()));
		} catch (IOException | IllegalArgumentException | ConfigInvalidException e) {
			throw new ConfigException(e);
		}
	}

	/**
	 * A commondir file marks a linked worktree: the repository is built on the shared directory it
	 * names, while gitDir is kept to read that worktree's own HEAD.
	 */
	public static Repository2 open(@Nullable Path workTree, @Nullable Path gitDir, @NotNull Environment environment, @NotNull TreeFilterPolicy fileSystemMode) throws DetectionException {
		Path commonDir = gitDir != null && Files.isRegularFile(gitDir.resolve("commondir"))
				? readCommonDir(gitDir)
				: null;
		if (commonDir == null)
			return new Repository2(buildRepository(workTree, gitDir, environment), fileSystemMode);

		// For example, gitDir .git/worktrees/feat with commondir containing "../.." resolves to
		// .git.
		Repository2 result = new Repository2(buildRepository(workTree, commonDir, environment), fileSystemMode);
		result.worktreeGitDir = gitDir;
		return result;
	}

	/**
	 * Reads the shallow commit ids through a short-lived reader that is closed on exit, converting
	 * each to this code's id type.
	 */
	@SneakyThrows
	public static Set getShallowCommits(Repository2 repository) {
		try (ObjectReader reader = repository.newObjectReader()) {
			Set result = new HashSet<>();
			for (ObjectId shallowId : reader.getShallowCommits())
				result.add(IdConverter.toSha(shallowId));
			return result;
		} catch (IOException | IllegalArgumentException e) {
			throw new DetectionException(e);
		}
	}

	public static boolean isBinary(byte[] buffer) {
		return RawText.isBinary(buffer);
	}

	/**
	 * Reading the stream consumes bytes from it; IO failures are rethrown as DetectionException.
	 */
	public static boolean isBinary(InputStream inputStream) throws DetectionException {
		try {
			return RawText.isBinary(inputStream);
		} catch (IOException | IllegalArgumentException e) {
			throw new DetectionException(e);
		}
	}

	/**
	 * Resolution order: an abbreviated or full hex id first, then refs whose full name equals the
	 * revision, refs/heads/ plus it or refs/tags/ plus it, and only if none of those exist, refs
	 * whose name ends with "/" plus the revision.
	 */
	@Nullable
	public static GitOid resolve(@NotNull String revision, @NotNull Repository2 repository) throws DetectionException {
		GitOid result = parseAbbreviated(revision, repository);
		if (result != null)
			return result;

		// Prefixing "/" makes ending matches respect path segments: "main" matches
		// refs/remotes/origin/main but not refs/heads/domain.
		String reference = revision.startsWith("/") ? revision : "/" + revision;

		List exactMatches = new ArrayList<>();
		List endingMatches = new ArrayList<>();
		for (Ref ref : (List<Ref>) repository.getRefs()) {
			String fullName = ref.getName();
			if (fullName.equals(revision) || fullName.equals("refs/heads/" + revision) || fullName.equals("refs/tags/" + revision)) {
				exactMatches.add(ref);
			} else if (fullName.endsWith(reference)) {
				endingMatches.add(ref);
			}
		}

		// Exact matches take precedence over suffix matches; if both refs/heads/main and
		// refs/tags/main exist, "main" has two exact matches and is reported as ambiguous.
		List matches = exactMatches.size() > 0 ? exactMatches : endingMatches;
		if (matches.isEmpty())
			throw new DetectionException("Unknown ref or SHA '" + revision + "'");
		if (matches.size() >= 2)
			throw new DetectionException("Ambiguous ref '" + revision + "'");

		try {
			// The single remaining match is handed to RefFilter.resolveRef, which produces the id
			// returned to the caller.
			return RefFilter.resolveRef(repository, (Ref) matches.get(0));
		} catch (IOException e) {
			throw new DetectionException(e);
		}
	}

	/**
	 * Treats the path as a git directory and lets the builder read its config; any IO or argument
	 * failure yields false rather than an exception.
	 */
	public static boolean isBare(@NotNull Path path, @NotNull Environment env) {
		try {
			FileRepositoryBuilder builder = new FileRepositoryBuilder();
			//noinspection HardCodedStringLiteral
			builder.setGitDir(path.toFile())
					.setFS(env.getFs())
					.setup();
			return builder.isBare();
		} catch (IOException | IllegalArgumentException ignored) {
			return false;
		}
	}

	/**
	 * Only checks that an object database exists on disk, logging a warning when it does not.
	 */
	public static boolean isUsable(@NotNull Repository2 repository) {
		return hasObjectDatabase(repository.getRepository());
	}

	/**
	 * The copy shares the FileRepository, the ObjectReader and the worktree git dir, but gets a
	 * fresh thread guard for the calling thread and starts without a RevWalk; closing either
	 * instance closes the shared repository.
	 */
	@NotNull
	public static Repository2 withFileSystemMode(@NotNull Repository2 repo, @NotNull TreeFilterPolicy fileSystemMode) {
		Repository2 result = new Repository2(repo.repository, fileSystemMode);
		result.objectReader = repo.objectReader;
		result.worktreeGitDir = repo.worktreeGitDir;
		return result;
	}

	/**
	 * A null fetchTrees defers to the fetchTreesOnDemand property, which defaults to false.
	 */
	public static Object runOperation(@NotNull Repository2 repo, @NotNull String name, @Nullable Boolean fetchTrees, @NotNull RepositoryTask action) throws CommandException {
		if (fetchTrees == null)
			fetchTrees = fetchTreesOnDemand.getValue();

		// Without tree fetching the action runs against a copy whose policy is wrapped by noTrees,
		// leaving the caller's instance unchanged.
		if (!fetchTrees)
			repo = withFileSystemMode(repo, TreeFilterPolicy.noTrees(repo.fileSystemMode));

		try {
			return action.run(repo);
		} catch (DetectionException e) {
			// Only a DetectionException whose root cause is a MissingObjectException is replaced
			// by the partial-clone message naming the operation; other detection errors are
			// rethrown unchanged.
			if (isMissingObject(e))
				throw new DetectionException(
					"Missing 'tree' objects",
					"For partial clones, " + name + " currently requires all tree-objects to be present.\n\n" +
					"If this is no partial clone, this indicates a repository corruption. You should try to reclone the repository."
				);
			throw e;
		}
	}

	/**
	 * The thread guard records the thread that constructs the instance together with the git
	 * directory.
	 */
	public Repository2(@NotNull FileRepository repository, @NotNull TreeFilterPolicy fileSystemMode) {
		this.repository = repository;
		this.fileSystemMode = fileSystemMode;
		this.threadGuard = new RepositoryHandle2(repository.getDirectory().toPath(), Thread.currentThread());
	}

	@Override
	public void close() {
		threadGuard.checkUsable();
		if (objectReader != null) {
			objectReader.close();
			objectReader = null;
		}
		if (revWalk != null) {
			revWalk.close();
			revWalk = null;
		}
		repository.close();
		repository = null;
		threadGuard.dispose();
	}

	/**
	 * The factory receives the shared lazily created reader.
	 */
	public CanonicalTreeParser createParser(ObjectId id, TreeParserFactory factory) {
		return factory.create(id, getObjectReader());
	}

	/**
	 * Each call builds a new cache bound to this instance.
	 */
	public TopoCommitCache getObjectStore() {
		threadGuard.checkUsable();
		return TopoCommitCache.create(this);
	}

	public CommitInfoLoader createCommitInfoLoader(@NotNull TopoCommitCache request, @NotNull CommitMessageParser2 parser) {
		return createCommitWalker(request, parser);
	}

	/**
	 * Each call creates a new cache and RevWalk, using the default message parser.
	 */
	public CommitInfoLoader getInfoLoader() {
		return createCommitWalker(TopoCommitCache.create(this), CommitMessageParser.instance);
	}

	/**
	 * Each loader gets its own RevWalk over the shared reader, so walks do not share parsed-object
	 * state with getRevWalk.
	 */
	public CommitLoader createCommitLoader() {
		return new CommitLoader(new RevWalk(getObjectReader()), threadGuard);
	}

	/**
	 * The suppliers defer reader creation and the guard lookup until the factory asks for them.
	 */
	public TreeWalkFactory newTreeWalk() {
		return new TreeWalkFactory(this, () -> new TreeWalk(getObjectReader()), () -> this.threadGuard);
	}

	@NotNull
	public TreeFilterPolicy treeFilterPolicy() {
		TreeFilterPolicy result = this.fileSystemMode;
		return result;
	}

	/**
	 * Converts the id and checks presence in the object database without loading the object.
	 */
	public boolean hasObject(GitOid id) throws DetectionException {
		try {
			return getObjectReader().has(IdConverter.toObjectId(id));
		} catch (IOException e) {
			throw new DetectionException(e);
		}
	}

	/**
	 * Searches the path in each given root tree; the finder's per-index results follow the order
	 * of rootTrees.
	 */
	@Nullable
	public TreeEntryFinder lookupFile(RepoPath path, boolean skipSubRepositories, GitOid... rootTrees) {
		return TreeEntryFinder.find(getRepository(), path, skipSubRepositories, threadGuard, rootTrees);
	}

	/**
	 * Closes unconditionally and reports success by returning true.
	 */
	public boolean tryClose() {
		close();
		return true;
	}

	/**
	 * A normal repository delegates to JGit's full branch name; a linked worktree reads its own
	 * HEAD, giving the target ref name (such as refs/heads/feat) when symbolic or the hex id when
	 * detached.
	 */
	public String getHeadName() throws IOException {
		if (worktreeGitDir == null)
			return getRepository().getFullBranch();
		Ref head = findRef(Constants.HEAD);
		return head.isSymbolic() ? head.getTarget().getName() : head.getObjectId().name();
	}

	/**
	 * Only HEAD is redirected for linked worktrees; every other name is looked up in the shared
	 * ref database.
	 */
	public Ref findRef(String name) throws IOException {
		if (worktreeGitDir != null && Constants.HEAD.equals(name))
			return readWorktreeHead();
		return getRepository().findRef(name);
	}

	/**
	 * Unlike findRef, HEAD is not redirected here, so in a linked worktree this returns the shared
	 * directory's HEAD.
	 */
	public Ref exactRef(String name) throws IOException {
		return getRepository().exactRef(name);
	}

	public Path getGitDir() {
		return getRepository().getDirectory().toPath();
	}

	/**
	 * Wraps the repository's configuration; an IllegalArgumentException surfaces as
	 * ConfigException, thrown unchecked through SneakyThrows.
	 */
	@SneakyThrows
	public RepoConfig getUserConfig() {
		try {
			return new RepoConfig(getRepository().getConfig());
		} catch (IllegalArgumentException e) {
			throw new ConfigException(e);
		}
	}

	public boolean hasObject(ObjectId id) throws IOException {
		return getObjectReader().has(id);
	}

	/**
	 * A type hint of -1 is JGit's OBJ_ANY, so any object type is accepted.
	 */
	public ObjectLoader openObject(AnyObjectId id) throws IOException {
		return getObjectReader().open(id, -1);
	}

	/**
	 * These delegate to the single lazily created RevWalk, so parsed objects are cached across
	 * calls until close().
	 */
	public RevObject peel(RevObject object) throws IOException {
		return getRevWalk().peel(object);
	}

	public RevObject parseAny(AnyObjectId id) throws IOException {
		return getRevWalk().parseAny(id);
	}

	public RevCommit parseCommit(AnyObjectId id) throws IOException {
		return getRevWalk().parseCommit(id);
	}

	public RevTag parseTag(AnyObjectId id) throws IOException {
		return getRevWalk().parseTag(id);
	}

	/**
	 * The diff config is read once when this is called; each detector built later by the supplier
	 * uses that snapshot.
	 */
	public RenameDetectorRunner createRenameDetector(int similarityLimit, int renameLimit) throws ConfigException {
		DiffConfig diffConfig = (DiffConfig) this.getUserConfig().get(DiffConfig.KEY);
		return new RenameDetectorRunner(
				() -> {
					RenameDetector detector = new RenameDetector(getObjectReader(), diffConfig);
					// Files larger than the static limit set by init() are excluded from
					// content-similarity rename matching.
					detector.setBigFileThreshold(renameFileSizeLimit);
					// A negative similarity limit selects a rename score of 50.
					if (similarityLimit >= 0)
						detector.setRenameScore(similarityLimit);
					else
						detector.setRenameScore(50);
					// The rename limit is capped by the square root of the matrix size:
					// renameLimit 500 stays 500, while 50,000 is cut to 10,000 with the default
					// matrix size.
					detector.setRenameLimit(Math.min(renameLimit, (int) Math.sqrt(renameMaxMatrixSize)));
					return detector;
				},
				() -> new TreeWalk(getObjectReader()),
				() -> Repository2.this.threadGuard
		);
	}

	/**
	 * Returns null when HEAD cannot be resolved, for example in a repository with no commits.
	 */
	@Nullable
	public GitOid getHeadId() throws DetectionException {
		return resolveSpec(CommitRef.HEAD);
	}

	@NotNull
	public GitOid requireHead() throws DetectionException {
		GitOid result = getHeadId();
		if (result == null)
			throw new DetectionException("Could not resolve HEAD.");
		return result;
	}

	/**
	 * A NamedLabel already carries its id, which is returned without looking it up; other specs
	 * are treated as CommitRef and resolved through findRef.
	 */
	@Nullable
	public GitOid resolveSpec(@NotNull NamedRef spec) throws DetectionException {
		if (spec instanceof NamedLabel)
			return ((NamedLabel)spec).getLabel();
		else
			return resolveRefName(((CommitRef)spec).getRefName());
	}

	/**
	 * Same as resolveSpec but turns an unresolvable spec into a DetectionException naming it.
	 */
	@NotNull
	public GitOid requireCommit(@NotNull NamedRef spec) throws DetectionException {
		GitOid result = resolveSpec(spec);
		if (result == null)
			throw new DetectionException("Could not resolve commit '" + spec.getName() + "'.");
		return result;
	}

	/**
	 * Builds a new info loader on each call, so nothing is cached between calls here.
	 */
	@NotNull
	@SneakyThrows
	public CommitInfo getCommitInfo(@NotNull GitOid commitId) {
		CommitInfo result = getInfoLoader().getInfo(commitId);
		return result;
	}

	/**
	 * The index reference maps to null; commit ids and commit refs map to their commit's tree id.
	 */
	@Nullable
	public GitOid resolveTreeRef(@NotNull TreeRef reference) throws DetectionException {
		if (reference == TreeRef.indexRef)
			return null;
		if (reference.getCommitId() != null)
			return getCommitInfo(reference.getCommitId()).getTreeId();
		if (reference.getCommitRef() != null)
			return getCommitInfo(requireCommit(reference.getCommitRef())).getTreeId();

		throw new DetectionException("Unknown tree ref " + reference);
	}

	/**
	 * An empty prefix selects every ref in the ref database.
	 */
	public List getRefs() throws DetectionException {
		try {
			return getRepository().getRefDatabase().getRefsByPrefix("");
		} catch (IOException | IllegalArgumentException e) {
			throw new DetectionException(e);
		}
	}

	/**
	 * Same set of refs as getRefs, reduced to full names and sorted.
	 */
	public List getRefNames() throws DetectionException {
		try {
			return CollectionUtil.sorted(getRepository().getRefDatabase().getRefsByPrefix("").stream()
					.map(Ref::getName)
					.collect(Collectors.toList()));
		} catch (IOException | IllegalArgumentException e) {
			throw new DetectionException(e);
		}
	}

	/**
	 * Reads logs/<reference> under the git directory; a missing file or a read failure yields an
	 * empty list, and lines that fail to parse are logged at debug level and skipped.
	 */
	public List readReflog(String reference) {
		File logFile = new File(getRepository().getDirectory(), "logs/" + reference);

		try {
			if (!logFile.isFile())
				return Collections.emptyList();

			byte[] buffer = org.eclipse.jgit.util.IO.readFully(logFile);
			// The first search steps back over the file's trailing line break, so the loop starts
			// at the last line.
			int ptr = RawParseUtils.prevLF(buffer, buffer.length);
			List result = new ArrayList<>();
			// Lines are parsed from the end of the file backwards, so the newest entry (appended
			// last) comes first in the result.
			while (ptr >= 0) {
				ptr = RawParseUtils.prevLF(buffer, ptr);
				try {
					// Each search finds the line break before the current line, and parsing starts
					// just after it; once no earlier break exists, the first line is parsed from
					// offset 0.
					result.add(parseReflogEntry(buffer, ptr < 0 ? 0 : ptr + 2, reference));
				} catch (IOException | InvalidObjectIdException e) {
					LOG.debug(logFile + ": " + e.getMessage());
				}
			}
			return result;
		} catch (IOException e) {
			LOG.error(logFile + ": " + e.getMessage());
		}
		return Collections.emptyList();
	}

	@Nullable
	public Object readObject(GitOid objectId, @NotNull StreamConsumer consumer, boolean failIfMissing) throws CommandException {
		// Runs the reachability and presence checks first, so a missing object surfaces as
		// DetectionException or ObjectMissingException before any load is attempted.
		ensureObjectsPresent(Collections.singleton(objectId));

		try {
			// A null loader returns null when failIfMissing is false; an IO or argument failure
			// always becomes a DetectionException.
			ObjectLoader loader = openObject(IdConverter.toObjectId(objectId));
			if (loader == null) {
				if (failIfMissing)
					throw new DetectionException("blob " + objectId + " found but could not be loaded");
				return null;
			}
			// The stream is closed once the consumer returns or throws.
			try (ObjectStream in = loader.openStream()) {
				return consumer.consume(in);
			}
		} catch (IOException | IllegalArgumentException e) {
			throw new DetectionException(e);
		}
	}

	/**
	 * A remote counts as partial when promisor is true or a partialclonefilter is set; remotes are
	 * checked in sorted name order and the first hit returns true.
	 */
	public boolean hasPartialClone() throws ConfigException {
		RepoConfig config = getUserConfig();
		for (String subsection : (List<String>) CollectionUtil.sorted(config.getSubsections("remote")))
			if (config.getBoolean("remote", subsection, "promisor", false) || config.getString("remote", subsection, "partialclonefilter") != null)
				return true;
		return false;
	}

	/**
	 * Returns early when either check accepts the set; otherwise each id is checked in sorted
	 * order, so the first missing id reported does not depend on set iteration order.
	 */
	public void ensureObjectsPresent(@NotNull Set reachable) throws DetectionException, ConfigException {
		if (TreeFilterPolicy.allReachable(reachable, this))
			return;
		if (fileSystemMode.checkReachable(reachable, this))
			return;

		for (GitOid objectId : (List<GitOid>) CollectionUtil.sorted(reachable, StringKeyComparator.INSTANCE)) {
			if (!hasObject(objectId))
				throw new DetectionException(
					"Missing blob " + objectId,
					hasPartialClone()
						? "Not all objects (blobs) could be fetched from the server."
						: null
				);
		}

		// Reached only when every object is present but neither check accepted the set.
		throw new ObjectMissingException();
	}

	@NotNull
	private ObjectReader newObjectReader() {
		ObjectReader result = getRepository().newObjectReader();
		return result;
	}

	/**
	 * Each loader gets its own RevWalk over the shared reader plus this instance's thread guard.
	 */
	@NotNull
	private CommitInfoLoader createCommitWalker(@NotNull TopoCommitCache request, @NotNull CommitMessageParser2 parser) {
		ObjectReader objectReader = getObjectReader();
		RevWalk revWalk = new RevWalk(objectReader);
		return new CommitInfoLoader(request, revWalk, parser, Repository2.this.threadGuard);
	}

	/**
	 * Lazily creates one reader and keeps it until close().
	 */
	private ObjectReader getObjectReader() {
		threadGuard.checkUsable();
		if (objectReader == null)
			objectReader = newObjectReader();
		return objectReader;
	}

	/**
	 * Built on the shared reader, so creating it also creates the reader if needed.
	 */
	private RevWalk getRevWalk() {
		threadGuard.checkUsable();
		if (revWalk == null)
			revWalk = new RevWalk(getObjectReader());
		return revWalk;
	}

	/**
	 * A name that is not found yields null; IO or argument failures become DetectionException.
	 */
	@Nullable
	private GitOid resolveRefName(@NotNull String refname) throws DetectionException {
		try {
			Ref ref = findRef(refname);
			if (ref == null)
				return null;
			return RefFilter.resolveRef(this, ref);
		} catch (IOException | IllegalArgumentException e) {
			throw new DetectionException(e);
		}
	}

	/**
	 * Fails when called after close(), since close() sets the field to null.
	 */
	@NotNull
	private FileRepository getRepository() {
		threadGuard.checkUsable();
		FileRepository result = (FileRepository) Assertions.notNull(repository);
		return result;
	}

	/**
	 * Returns null for strings that are not hex, for prefixes matching several objects, and for
	 * ids the repository cannot resolve.
	 */
	@Nullable
	private static GitOid parseAbbreviated(@NotNull String revision, @NotNull Repository2 repository) throws DetectionException {
		try {
			try {
				// Rejects strings with non-hex characters or more than 40 digits with
				// IllegalArgumentException, which the inner catch turns into null.
				AbbreviatedObjectId objectId = AbbreviatedObjectId.fromString(revision);
				ObjectId id = repository.getRepository().resolve(objectId.name());
				if (id == null)
					return null;
				return IdConverter.toSha(id);
			} catch (IllegalArgumentException | AmbiguousObjectException e) {
				return null;
			}
		} catch (IOException | IllegalArgumentException e) {
			throw new DetectionException(e);
		}
	}

	@NotNull
	private static FileRepository buildRepository(@Nullable Path workTree, @Nullable Path gitDir, @NotNull Environment environment) throws DetectionException {
		// At least one of workTree or gitDir is required; the builder derives the other.
		Assertions.check(workTree != null || gitDir != null);
		try {
			FileRepositoryBuilder builder = new FileRepositoryBuilder();
			if (workTree != null)
				builder.setWorkTree(workTree.toFile());
			if (gitDir != null)
				builder.setGitDir(gitDir.toFile());
			FileRepository result = (FileRepository) builder.setFS(environment.getFs())
					.build();
			return result;
		} catch (IOException | IllegalArgumentException e) {
			throw new DetectionException(e);
		}
	}

	@NotNull
	private static Path readCommonDir(@NotNull Path gitDir) throws DetectionException {
		try {
			// The commondir content may be relative, so it is resolved against gitDir and
			// normalized.
			return gitDir.resolve(Files.readString(gitDir.resolve("commondir")).trim()).normalize();
		} catch (IOException e) {
			throw new DetectionException(e);
		}
	}

	/**
	 * Stock JGit reads HEAD from the common directory, but a linked worktree has its own HEAD.
	 */
	@NotNull
	private Ref readWorktreeHead() throws IOException {
		// The file holds either "ref: <name>" for a symbolic HEAD or a bare hex id for a detached
		// HEAD; surrounding whitespace and the trailing newline are removed.
		String head = Files.readString(worktreeGitDir.resolve(Constants.HEAD)).trim();
		// A detached HEAD must be exactly a full hex id, since ObjectId.fromString rejects any
		// other content.
		if (!head.startsWith("ref: "))
			return new ObjectIdRef.Unpeeled(Ref.Storage.LOOSE, Constants.HEAD, ObjectId.fromString(head));

		String target = head.substring("ref: ".length());
		Ref targetRef = getRepository().exactRef(target);
		// A target branch that does not exist yet is represented with NEW storage and no id, so
		// callers still get the target name.
		return new SymbolicRef(Constants.HEAD, targetRef != null ? targetRef : new ObjectIdRef.Unpeeled(Ref.Storage.NEW, target, null));
	}

	/**
	 * Logs a warning when no object database is present.
	 */
	private static boolean hasObjectDatabase(Repository repository) {
		boolean exists = repository.getObjectDatabase().exists();
		if (!exists)
			LOG.warn("objectdb does not exist.");
		return exists;
	}

	/**
	 * Missing paths and paths naming a directory return null, or throw DetectionException when
	 * mustExist is set.
	 */
	@Nullable
	private static Object readFileAt(@NotNull RepoPath path, @NotNull GitOid objectId, @NotNull Repository2 repository, @NotNull StreamConsumer consumer, boolean mustExist) throws CommandException {
		IndexPair pair = findFileBlob(path, objectId, repository);
		if (pair == null) {
			if (mustExist)
				throw new DetectionException("File '" + path + "' not found in commit tree " + objectId);
			return null;
		}

		GitOid blobId = (GitOid) pair.first;
		FileType type = (FileType) pair.second;
		// A submodule entry has no blob here, so the consumer receives the commit id label encoded
		// as UTF-8 bytes.
		if (type == FileType.GITLINK) {
			try {
				return consumer.consume(new ByteArrayInputStream(blobId.getLabel().getBytes(StandardCharsets.UTF_8)));
			} catch (IllegalArgumentException e) {
				throw new DetectionException(e);
			}
		} else if (type == FileType.TREE) {
			if (mustExist)
				throw new DetectionException("File '" + path + "' not found in commit tree " + objectId);
			return null;
		} else {
			// mustExist is passed on as failIfMissing, so readFile may return null for an
			// unloadable blob while readFileOrFail throws.
			return repository.readObject(blobId, consumer, mustExist);
		}
	}

	/**
	 * Each level is opened with the previous one as its base and loaded in turn, so lookups on the
	 * returned user config fall back to system and then JGit-level values.
	 */
	private static FileBasedConfig loadSystemConfigs(org.eclipse.jgit.util.FS fs) throws IOException, ConfigInvalidException {
		FileBasedConfig config = SystemReader.getInstance().openJGitConfig(null, fs);
		config.load();
        config = SystemReader.getInstance().openSystemConfig(config, fs);
		config.load();
        config = SystemReader.getInstance().openUserConfig(config, fs);
		config.load();
        return config;
    }

	/**
	 * Parses a single reflog line starting at the given offset.
	 */
	private static RefChange parseReflogEntry(byte[] raw, int ptr, String reference) throws IOException {
		// A reflog line starts with old id, space, new id, space; from offset 0 the old id spans
		// 0..39, a space sits at 40, the new id spans 41..80 and a space sits at 81.
		ObjectId oldId = ObjectId.fromString(raw, ptr);
		ptr += Constants.OBJECT_ID_STRING_LENGTH;
		if (raw[ptr++] != ' ')
			throw new IOException(JGitText.get().rawLogMessageDoesNotParseAsLogEntry);
		ObjectId newId = ObjectId.fromString(raw, ptr);
		ptr += Constants.OBJECT_ID_STRING_LENGTH;
		if (raw[ptr++] != ' ')
			throw new IOException(JGitText.get().rawLogMessageDoesNotParseAsLogEntry);
		return new RefChange(IdConverter.wrapNullable(oldId), IdConverter.wrapNullable(newId), reference);
	}

	/**
	 * Checks only the innermost cause, so wrapping layers do not hide a missing object.
	 */
	private static boolean isMissingObject(DetectionException e) {
		Throwable cause = ExceptionCauses.getRootCause(e);
		return cause instanceof MissingObjectException;
	}
}
