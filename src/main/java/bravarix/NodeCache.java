/*
 * Base for commit node caches kept in a directory: create returns CommitGraphCache2 only when
 * commit-graphs are enabled and the path holds a valid file, else CommitGraphCache3. Each final
 * public method calls an abstract hook while holding a lock shared by all caches on an equal path,
 * and adds timing and logging around it. The log helpers prefix messages with the directory and
 * storage kind.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescB;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NodeCache {
	/**
	 * Only ever added to, and only under the NodeCache class monitor in lockFor.
	 */
	private static final Map<Path, Object> instances = new HashMap<>();
	protected static final Logger log = LoggerFactory.getLogger("git.nodecache");
	/**
	 * Fixed once at class initialization; create() takes the flag as a parameter instead.
	 */
	public static final boolean useCommitGraph = new @QPropDescB(
			key = "nodeCache.useCommitGraph",
			def = true,
			desc = "For Log-queries, use Git commit-graphs instead of SmartGit's built-in commit cache implementation.") CommitGraphProperty()
			.getValue();
	@NotNull
	private final StorageKind kind;
	private final Path directory;
	/**
	 * Shared with every NodeCache built for an equal Path.
	 */
	private final Object lock;

	protected NodeCache(@NotNull StorageKind kind, @NotNull Path directory) {
		this.kind = kind;
		this.directory = directory;
		this.lock = lockFor(directory);
	}

	public static NodeCache open(Path directory) {
		return create(directory, useCommitGraph, false);
	}

	static NodeCache create(Path path, boolean useCommitGraph, boolean additional) {
		// additional reaches only CommitGraphCache3; with the flag true but no valid commit-graph
		// file, the result is still CommitGraphCache3.
		return useCommitGraph && CommitGraphCache2.isValidFile(path) ? new CommitGraphCache2(path) : new CommitGraphCache3(path, additional);
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		log.info("Finalizing node cache " + DebugFlags.describe(this));
	}

	@NotNull
	public final QueryExecutor createTask(NodeTask task) {
		// The lock is taken each time the executor runs, not when it is created; an IOException
		// from writeTo becomes a CommandException.
		return action -> {
			synchronized (this.lock) {
				try {
					this.writeTo(task, action);
				} catch (IOException e) {
					throw new CommandException(e);
				}
			}
		};
	}

	public final Path getDirectory() {
		return this.directory;
	}

	public final CacheStatus getStatusSnapshot() {
		synchronized (this.lock) {
			return this.getStatus();
		}
	}

	public final RootCounts collectNodesLocked(@NotNull Collection<? extends GitOid> positions, @NotNull NodeProcessor visitor, @NotNull NodeTask task) throws CommandException {
		synchronized (this.lock) {
			return this.collectNodes(positions, visitor, task);
		}
	}

	public final UpdateResult updateRoots(@NotNull Collection<? extends GitOid> roots, @NotNull RootSet rootSet, @NotNull ProgressListener listener) {
		// The caller never sees the new BooleanFlag, so nothing outside can cancel this update.
		return this.updateRootsAll(roots, rootSet, new BooleanFlag(), listener);
	}

	public final UpdateResult updateRootsAll(@NotNull Collection<? extends GitOid> roots, @NotNull RootSet rootSet, @NotNull BooleanFlag cancelled, @NotNull ProgressListener listener) {
		if (log.isDebugEnabled()) {
			this.logInfo("Starting update");
		}

		UpdateResult result;

		synchronized (this.lock) {
			long s1 = System.currentTimeMillis();
			result = this.updateRootsWithState(roots, rootSet, cancelled, listener, log.isDebugEnabled());
			long s2 = System.currentTimeMillis();
			// With no new roots the update is logged as up-to-date at info level; otherwise the
			// statistics go to debug level.
			if (result.newRootCount > 0) {
				this.logDetail("Update for " + result.newRootCount + " new roots took " + (s2 - s1) + "ms: " + result.getCommitsParsed() + " commits parsed, " + result.getProcessedCount() + " commits processed");
			} else {
				long s3 = System.currentTimeMillis();
				log.info("  ... everything up-to-date (took " + (s3 - s1) + "ms)");
			}
		}

		return result;
	}

	protected final int commitTimeOf(@NotNull RevCommit c) {
		int time = c.getCommitTime();
		// A negative int time is treated as overflow and clamped, so -12 becomes 2147483646.
		if (time < 0) {
			this.logWarning("Commit '" + c.name() + "' has too large commit time, resetting to maximum value");
			time = Integer.MAX_VALUE - 1;
		}

		return time;
	}

	protected final void logInfo(@NotNull String msg) {
		log.info(this.prefixMessage(msg));
	}

	protected final void logDetail(@NotNull String msg) {
		log.debug(this.prefixMessage(msg));
	}

	protected final void logWarning(@NotNull String msg) {
		log.warn(this.prefixMessage(msg));
	}

	protected final void logError(@Nullable String msg, @NotNull Throwable error) {
		log.error(this.prefixMessage(msg), error);
	}

	protected final void assertLocked() {
		// Every hook called by the final wrappers runs with this lock held.
		Assertions.assertTrue(Thread.holdsLock(this.lock));
	}

	@NotNull
	private String prefixMessage(@Nullable String msg) {
		// Directory /repo/cache, kind GRAPH and msg x give "Node cache for /repo/cache [graph]:
		// x"; a null msg drops the ": x".
		return "Node cache for " + this.directory + " [" + this.kind + "]" + (msg != null ? ": " + msg : "");
	}

	protected final void checkAllPresent(@NotNull Collection<? extends GitOid> roots, @NotNull CommitSource source) {
		// Fails on the first root the source cannot look up; an empty collection passes.
		for (GitOid root : roots) {
			CommitNode2 c = source.lookupNode(root);
			if (c == null) {
				throw new ActionException(root.getLabel());
			}
		}

	}

	protected abstract void writeTo(NodeTask task, QueryAction action) throws CommandException, IOException;

	@NotNull
	protected abstract RootCounts collectNodes(@NotNull Collection<? extends GitOid> positions, @NotNull NodeProcessor visitor, @NotNull NodeTask task) throws CommandException;

	@NotNull
	protected abstract CacheStatus getStatus();

	@NotNull
	protected abstract UpdateResult updateRootsWithState(@NotNull Collection<? extends GitOid> roots, @NotNull RootSet rootSet, @NotNull BooleanFlag cancelled, @NotNull ProgressListener listener, boolean debug);

	// one shared lock object per cache directory
	private static Object lockFor(Path path) {
		// HashMap needs this monitor; keys use Path equality, so differently written paths to one
		// directory get separate locks.
		synchronized (NodeCache.class) {
			return instances.computeIfAbsent(path, (p) -> new Object());
		}
	}
}
