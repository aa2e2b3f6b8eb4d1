/*
 * Locates a repository's admin directory and working tree, then gives lazy, synchronized access to
 * the opened Repository2 for lookups of refs, HEAD and commits. open resolves the paths through
 * resolvePaths, which tries findAdminDirectory and, for linked worktrees, the commondir and gitdir
 * files. If resolution fails, open still returns a handle, but with a null admin directory:
 * isValid is then false, and methods that assert gitDir fail. The cached repository is opened on
 * first getRepository call and dropped by close. release hands the handle back to the pool that
 * created it, and PooledRepositoryPool closes it there.
 */
package bravarix;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import com.miratra.io.PathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryHandle
{
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.repository");

	private static final RepoPath GIT_DIR_NAME = RepoPath.of(".git");

	// Variables
	private final Path directory;
	private final RepositoryPool pool;
	@NotNull
	private final TreeFilterPolicy settings;
	private final RepositoryPaths paths;
	private final Environment environment;
	@Nullable
	private Repository2 repository;

	/**
	 * Tries three layouts in order: a .git directory inside directory; a .git file whose gitdir:
	 * line points elsewhere; and directory itself as a bare admin area with refs and objects
	 * subdirectories. It throws CommandException if none of them match.
	 */
	@NotNull
	private static Path findAdminDirectory(final Path directory) throws CommandException
	{
		final Path gitDirPath = RepoPath.resolveIn(directory, GIT_DIR_NAME);
		if (Files.isDirectory(gitDirPath))
		{
			LOG.debug(() -> "Admin directory for " + directory + " found at " + gitDirPath);
			return gitDirPath;
		}

		if (Files.isRegularFile(gitDirPath))
		{
			LOG.debug(() -> ".git file found for " + directory + " found at " + gitDirPath);
			final Path gitDirPointer = readGitDirPointer(gitDirPath);
			LOG.debug(() -> ".git file points to " + gitDirPointer);
			// A .git file that cannot be read or parsed falls through to the bare-directory check
			// instead of failing.
			if (gitDirPointer != null)
			{
				return gitDirPointer;
			}
		}

		// A directory that carries the .git name itself is not accepted as a bare admin area here.
		if (!PathUtils.nameOf(directory).equals(GIT_DIR_NAME.getName()))
		{
			if (Files.isDirectory(directory.resolve("refs")) && Files.isDirectory(directory.resolve("objects")))
			{
				LOG.debug(() -> "Admin directory for " + directory + " found at " + directory);
				return directory;
			}
		}

		throw new CommandException("Admin area for repository at '" + directory + "' does not exist.");
	}

	/**
	 * Any failure to resolve the paths or to open them counts as "not a repository" rather than
	 * propagating.
	 */
	private static boolean isRepository(final Path directory, final Environment environment)
	{
		try
		{
			return canOpen(resolvePaths(directory, environment), environment);
		}
		catch (final IOException | CommandException e)
		{
			LOG.trace(e::getMessage, e);
			return false;
		}
	}

	/**
	 * Walks upward until some ancestor opens as a repository. For example, /a/b/c tries /a/b/c,
	 * then /a/b, /a and /, and returns null after the root.
	 */
	@Nullable
	public static Path findWorkingTree(final Path directory, final Environment environment)
	{
		LOG.debug(() -> "Trying to find working tree at " + directory);

		if (isRepository(directory, environment))
		{
			return directory;
		}

		final Path parentDirectory = directory.getParent();
		if (parentDirectory == null)
		{
			return null;
		}

		return findWorkingTree(parentDirectory, environment);
	}

	/**
	 * Absolute paths are returned unchanged. Relative ones are resolved against base and made
	 * real, which throws IOException if the target does not exist.
	 */
	private static Path resolvePath(final Path base, final String path) throws IOException
	{
		final Path pathPath = Paths.get(path);
		if (pathPath.isAbsolute())
		{
			return pathPath;
		}

		return PathUtils.resolvePath(base, path).toRealPath();
	}

	static RepositoryHandle open(
			@NotNull final Path directory,
			@NotNull final RepositoryPool pool,
			@NotNull final Environment environment,
			@NotNull final TreeFilterPolicy settings)
	{
		final RepositoryPaths paths;
		try
		{
			paths = resolvePaths(directory, environment);
		}
		catch (final IOException | CommandException e)
		{
			// Resolution failed, so the handle gets a null gitDir and uses directory as its
			// working tree; checkValid on it throws DetectionException.
			LOG.debug(() -> "No admin directory at " + directory + ": " + e.getMessage());
			final RepositoryPaths dummy = new RepositoryPaths(
					null,
					directory);
			return new RepositoryHandle(directory, pool, environment, dummy.gitDir, dummy.workTree, settings);
		}

		return new RepositoryHandle(directory, pool, environment, paths.gitDir, paths.workTree, settings);
	}

	private RepositoryHandle(
			@NotNull final Path directory,
			@NotNull final RepositoryPool pool,
			@NotNull final Environment environment,
			@Nullable final Path gitDir,
			@Nullable final Path workTree,
			@NotNull TreeFilterPolicy settings)
	{
		this.directory = directory;
		this.pool = pool;
		this.settings = settings;

		this.paths = new RepositoryPaths(gitDir, workTree);
		this.environment = environment;
	}

	@NotNull
	public CommitInfoLoader getIndex() throws CommandException
	{
		final Repository2 repository = getRepository();
		return repository.createCommitInfoLoader(
				repository.getObjectStore(),
				CommitMessageParser.instance);
	}

	/**
	 * Synchronized with getRepository, so a close cannot interleave with a lazy open. The field is
	 * cleared even when tryClose fails, so the next getRepository opens a new instance.
	 */
	public synchronized void close()
	{
		if (repository != null)
		{
			if (!repository.tryClose())
			{
				LOG.error("Failed to closed repository", new Exception());
			}
			repository = null;
		}
	}

	@Nullable
	public GitOid resolve(@NotNull final String ref) throws CommandException
	{
		return Repository2.resolve(ref, getRepository());
	}

	/**
	 * Besides needing an admin directory, this opens and closes a separate repository instance
	 * through canOpen each time it is called.
	 */
	private boolean isValid()
	{
		return paths.gitDir != null && canOpen(paths, environment);
	}

	public void checkValid() throws DetectionException
	{
		if (!isValid())
		{
			LOG.trace(() -> "Repository '" + directory + "' is not valid.", new Exception());
			throw new DetectionException("Repository '" + directory + "' is not valid.");
		}
	}

	/**
	 * Opens the repository once and caches it until close. An IllegalArgumentException from
	 * opening is rethrown as CommandException.
	 */
	@NotNull
	public synchronized Repository2 getRepository() throws CommandException
	{
		Assertions.assertNotNull(paths.gitDir);
		try
		{
			if (repository == null)
			{
				repository = openRepository(paths, environment, settings);
			}
			return repository;
		}
		catch (final IllegalArgumentException e)
		{
			throw new CommandException(e);
		}
	}

	@Nullable
	public GitOid getHead() throws CommandException
	{
		Assertions.assertNotNull(paths.gitDir);
		return resolveRef(CommitRef.HEAD);
	}

	@NotNull
	public GitOid requireHead() throws CommandException
	{
		Assertions.assertNotNull(paths.gitDir);
		final GitOid head = getHead();
		if (head == null)
		{
			throw new CommandException("Could not resolve HEAD.");
		}
		return head;
	}

	@Nullable
	private GitOid resolveRef(@NotNull final Named refName) throws CommandException
	{
		Assertions.assertNotNull(paths.gitDir);
		// A NamedLabel already carries its id, so no repository lookup is needed; any other Named
		// is cast to CommitRef and resolved by name.
		if (refName instanceof NamedLabel)
		{
			return ((NamedLabel) refName).getLabel();
		}

		return resolveRefName(((CommitRef) refName).getRefName());
	}

	@NotNull
	public CommitInfo getCommit(@NotNull final GitOid label) throws CommandException
	{
		Assertions.assertNotNull(paths.gitDir);
		return getRepository().getCommitInfo(label);
	}

	@NotNull
	public final Path getDirectory()
	{
		return directory;
	}

	public final void release()
	{
		pool.release(this);
	}

	@Nullable
	private GitOid resolveRefName(@NotNull final String refName) throws CommandException
	{
		Repository2 repository = getRepository();
		return repository.resolveSpec(CommitRef.fromName(refName));
	}

	@NotNull
	private static Repository2 openRepository(
			@NotNull final RepositoryPaths paths,
			@NotNull final Environment environment,
			@NotNull TreeFilterPolicy settings) throws DetectionException
	{
		return Repository2.open(paths.workTree, paths.gitDir, environment, settings);
	}

	private static String readFileTrimmed(final Path path) throws IOException
	{
		if (!Files.isRegularFile(path))
		{
			throw new IOException("File '" + path + "' does not exist.");
		}

		return Files.readString(path).trim();
	}

	/**
	 * Reads only the first line. For example, "gitdir: ../main/.git/worktrees/wt" loses its
	 * prefix, is trimmed, and is resolved against the .git file's parent directory. Any missing
	 * file, wrong prefix, blank value or IOException yields null.
	 */
	@Nullable
	private static Path readGitDirPointer(final Path gitFile)
	{
		try
		{
			if (!Files.isRegularFile(gitFile))
			{
				return null;
			}

			final String line;
			try (final BufferedReader reader = Files.newBufferedReader(gitFile))
			{
				line = reader.readLine();
			}

			if (line == null)
			{
				return null;
			}

			final String prefix = "gitdir:";
			if (!line.startsWith(prefix))
			{
				return null;
			}

			final String gitDirPath = StringUtil.trimToNull(line.substring(prefix.length()));
			if (gitDirPath == null)
			{
				return null;
			}

			return resolvePath(gitFile.getParent(), gitDirPath);
		}
		catch (final IOException e)
		{
			return null;
		}
	}

	/**
	 * Opens a throwaway repository with TreeFilterPolicy.NONE only to test usability.
	 * Try-with-resources closes it, and a CommandException counts as unusable.
	 */
	private static boolean canOpen(
			@NotNull final RepositoryPaths paths,
			@NotNull final Environment environment)
	{
		try (
				final Repository2 repository = openRepository(paths, environment, TreeFilterPolicy.NONE)
		)
		{
			return Repository2.isUsable(repository);
		}
		catch (final CommandException e)
		{
			LOG.debug(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * When a commondir file is present, gitDir is a linked worktree's private admin area:
	 * commondir names the shared admin directory, and gitdir names the worktree's .git file.
	 */
	private static RepositoryPaths resolvePaths(
			@NotNull final Path directory,
			@NotNull final Environment environment)
			throws CommandException, IOException
	{
		final Path gitDir = findAdminDirectory(directory);
		final Path commonDirPath = gitDir.resolve("commondir");
		if (Files.isRegularFile(commonDirPath))
		{
			final Path globalGitDirPath = resolvePath(gitDir, readFileTrimmed(commonDirPath));
			final String gitDirPath = readFileTrimmed(gitDir.resolve("gitdir"));
			final Path workingTreePath;
			// A gitdir value of ".git" means the working tree is the directory being opened.
			if (".git".equals(gitDirPath))
			{
				workingTreePath = directory;
			}
			else
			{
				// The gitdir file points at the worktree's .git file, so its parent is the working
				// tree. For example, "/work/wt/.git" gives /work/wt, which must match directory.
				workingTreePath = resolvePath(globalGitDirPath.getParent(), gitDirPath).getParent();
				// A plain comparison is tried first. Only when it differs are both sides made
				// real, so that symlinks or relative segments do not cause a false mismatch.
				if (!Objects.equals(directory, workingTreePath))
				{
					final Path actualWorkingTreePath = workingTreePath.toRealPath();
					final Path expectedWorkingTreePath = directory.toRealPath();
					if (!Objects.equals(expectedWorkingTreePath, actualWorkingTreePath))
					{
						LOG.error("Actual working tree root: " + workingTreePath + "(real=" + actualWorkingTreePath + ")");
						LOG.error("Actual repository root: " + directory + "(real=" + expectedWorkingTreePath + ")");
						throw new CommandException("gitDir for " + gitDir + " does not point back to " + directory);
					}
				}
			}
			return new RepositoryPaths(
					gitDir,
					workingTreePath);
		}

		final Path workingTreePath;
		// There is no working tree when directory is itself the admin area or the admin area is
		// bare.
		if (Objects.equals(directory, gitDir) || Repository2.isBare(gitDir, environment))
		{
			workingTreePath = null;
		}
		else
		{
			workingTreePath = directory;
		}

		return new RepositoryPaths(
				gitDir,
				workingTreePath);
	}
}
