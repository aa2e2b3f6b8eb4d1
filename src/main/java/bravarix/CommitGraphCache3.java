/*
 * Maintains an on-disk graph of Git commits under the repository, where each node gets a
 * topological index higher than the indexes of all its parents. updateRootsWithState adds commits
 * reachable from new roots: a breadth-first load through the commit loader, a topological sort of
 * the new vertices, then new indexes and a write to the database. collectNodes and writeTo only
 * read, both through openDatabase. openDatabase caches the open CommitGraphCache and rebuilds it
 * when the UUID file changes or loading fails, bumping generation each time; the callers shown run
 * assertLocked first.
 */
package bravarix;

import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import com.miratra.io.FileUtil;
import com.miratra.io.PathUtils;
import lombok.SneakyThrows;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Graph database for Git commits, stored in {@link #cacheDirectory}.
 */
class CommitGraphCache3 extends NodeCache {

	/**
	 * Test mode uses a separate sibling directory, so test runs never share cache files with
	 * normal use.
	 */
	@NotNull
	public static Path cacheDirectory(Path repoRoot, boolean testMode) {
		if (testMode) {
			return repoRoot.resolve("smartgit/logcache.test");
		}
		return repoRoot.resolve("smartgit/logcache");
	}

	private final Path directory2;
	private final boolean testMode;

	/**
	 * Recreated whenever the database is (re)opened.
	 */
	private ReflogRoots walkCache;

	@Nullable
	private CommitGraphCache database;
	/**
	 * Incremented on every successful (re)open in openDatabase and reported in each UpdateResult,
	 * so callers can tell when the database was rebuilt.
	 */
	private int generation;
	/**
	 * Bytes of the UUID file seen at the last open; a different value on a later open forces a
	 * rebuild.
	 */
	private byte[] uuidBytes;

	public CommitGraphCache3(Path repoRoot, boolean testMode) {
		super(StorageKind.DB, repoRoot);
		this.directory2 = repoRoot;
		this.testMode = testMode;
	}

	@Override
	protected void writeTo(NodeTask generator, QueryAction cb) throws CommandException, IOException {
		CommitGraphCache db = openDatabase();
		cb.run(new DatabaseQuery(this, generator, db));
	}

	/**
	 * Requires that a database has already been opened; otherwise the notNull assertion fails.
	 */
	@Override
	protected @NotNull CacheStatus getStatus() {
		return new CacheStatus(0, ((CommitGraphCache) Assertions.notNull(this.database)).getMaxTopoIndex());
	}

	@Override
	protected @NotNull RootCounts collectNodes(@NotNull Collection<? extends GitOid> roots, @NotNull NodeProcessor visitor, @NotNull NodeTask mapper)
			throws CommandException {
		CommitGraphCache db = null;
		try {
			db = openDatabase();
		} catch (IOException e) {
			throw new CommandException(e);
		}
		return walkWithDatabase((Collection) roots, visitor, mapper, db);
	}


	/**
	 * Retries the whole update when a NodeCacheConflictException occurs, dropping the cached
	 * database so the next pass reopens it. The method returns early, with zero counts, when every
	 * root is already stored.
	 */
	@Override
	@SneakyThrows
	protected @NotNull UpdateResult updateRootsWithState(@NotNull Collection<? extends GitOid> roots,
														 @NotNull RootSet changes,
														 @NotNull BooleanFlag reloadFlag,
														 @NotNull ProgressListener monitor,
														 boolean reportNewEntries) {
		try {
			int retries = 0;
			while (true) {
				try {
					Repository2 repo = changes.getRepository();
					if (!repo.getGitDir().equals(this.directory2)) {
						throw new MissingMappingException("inconsistent-directories", repo.getGitDir() + "\n" + this.directory2);
					}

					CommitGraphCache db = ensureDatabase(repo, reloadFlag);
					Set<GitOid> addedRoots = new HashSet<>();
					for (GitOid root : roots) {
						// A root counts as new only if the database has no node for it yet.
						if (db.findNode(IdConverter.asBinarySha(root)) == null) {
							addedRoots.add(root);
						}
					}
					if (addedRoots.isEmpty()) {
						return new UpdateResult(db.nodeCount(), 0, 0, 0, BigInteger.valueOf(generation));
					}

					if (reportNewEntries) {
						for (GitOid root : addedRoots) {
							log.debug("new root: " + root);
						}
					}
					// Only reached when there is something new to add.
					cleanUpDirectory();
					// Reflog entries not yet in the database are added as extra roots, so commits
					// reachable only from the reflog also get nodes.
					Set<GitOid> reflogRoots = this.walkCache.collectReflogRoots(repo);
					for (GitOid reflogId : reflogRoots) {
						if (db.findNode(IdConverter.asBinarySha(reflogId)) == null) {
							addedRoots.add(reflogId);
							if (reportNewEntries) {
								log.debug("additional new root: " + reflogId);
							}
						}
					}
					CommitLoader loader = repo.createCommitLoader();
					try {
					Set<RevCommit> expectedMissing = new HashSet<>();
					for (GitOid id : (Set<GitOid>) Repository2.getShallowCommits(repo)) {
						RevCommit commit;
						try {
							commit = loader.parseCommit(id);
						} catch (MissingObjectException missing) {
							if (reportNewEntries) {
								log.debug("shallow commit missing: " + id);
							}
							continue;
						}

						for (RevCommit parent : commit.getParents()) {
							try {
								repo.openObject(parent);
							} catch (MissingObjectException ex) {
								expectedMissing.add(parent);
								if (reportNewEntries) {
									log.debug("expected missing: " + IdConverter.toSha(parent));
								}
							}
						}
					}
					// queue drives a breadth-first walk from the new roots toward their parents;
					// vertices maps each id to one shared vertex, so a commit reached by several
					// paths is handled once.
					List<CommitVertex> queue = new ArrayList<>();
					Map<CommitRef2, CommitVertex> vertices = new HashMap<>();

					for (GitOid root : addedRoots) {
						CommitVertex vertex = getOrCreateVertex(IdConverter.asBinarySha(root), vertices);

						try {
							loader.parseCommit((ObjectId) vertex.objectId);
						} catch (IncorrectObjectTypeException e) {
							log.info(e.getMessage());
							continue;
						} catch (MissingObjectException e) {
							logWarning(e.getMessage());
							continue;
						}

						if (reportNewEntries) {
							log.debug("add to queue: " + vertex);
						}

						// Roots that fail lookup as commits (wrong object type or missing) were
						// skipped above and never enter the queue.
						vertex.node = db.findNode(vertex.objectId);
						queue.add(vertex);
					}

					int addedCount = 0;
					while (!queue.isEmpty()) {
						// A vertex can be enqueued once per child, so the processed flag below
						// drops the later copies.
						CommitVertex vertex = queue.remove(0);
						if (reportNewEntries) {
							log.debug("dequeue commit: " + vertex);
						}

						if (vertex.processed) {
							if (reportNewEntries) {
								log.debug(" ... already processed");
							}
							continue;
						}

						vertex.processed = true;
						Assertions.assertTrue(vertex.height == 0);
						Assertions.assertTrue(vertex.parents == null);
						++addedCount;
						// Looked up before loading the commit so that a missing commit that still
						// has a stored node keeps its old index.
						CommitNode2 existingNode = db.findNode(vertex.objectId);

						RevCommit commit;
						try {
							commit = loader.parseCommit((ObjectId) vertex.objectId);
						} catch (MissingObjectException e) {
							vertex.missing = true;
							if (reportNewEntries) {
								log.debug("  ... set missing");
								log.debug(e.getMessage(), e);
							}

							if (existingNode != null) {
								logWarning("Commit '" + vertex.objectId + "' is missing in repository, but node still exists");
								// Giving the vertex a non-negative index makes it a sort root that
								// keeps its existing node instead of getting a new one.
								vertex.topoIndex = existingNode.getIndexUnchecked();
							}
							continue;
						}

						RevCommit[] parents = CommitParents.parentsOf(commit);
						vertex.parents = new CommitVertex[parents.length];

						for (int i = 0; i < vertex.parents.length; ++i) {
							CommitRef2 id = IdConverter.toBinarySha(parents[i]);
							CommitVertex parent = getOrCreateVertex(id, vertices);
							parent.node = db.findNode(id);
							vertex.parents[i] = parent;
						}

						// height holds the commit time, which drives the sort order and the
						// progress report, not the generation.
						vertex.height = commitTimeOf(commit);
						// Closes and replaces the loader once it holds more than 1000 commits,
						// bounding how many stay loaded during a long walk.
						if(loader.size()>1000) {
							if (reportNewEntries) {
								log.debug("recreating RevWalk");
							}
							loader.close();
							loader = repo.createCommitLoader();
						}

						// Existing nodes stop the walk: their parents are not enqueued and they
						// are not linked as children, so they enter the sort as already-placed
						// roots.
						if (existingNode != null) {
							vertex.topoIndex = existingNode.getIndexUnchecked();
							if (reportNewEntries) {
								log.debug("  ... node already exists (" + existingNode.getIndexUnchecked() + ")");
							}
						} else {
							// Each parent is recorded as a dependency and this vertex as its
							// child, which drives the sort below.
							for (CommitVertex parentVertex : vertex.parents) {
								vertex.unprocessedParents.add(parentVertex);
								parentVertex.children.add(vertex);
								queue.add(parentVertex);
								if (reportNewEntries) {
									log.debug("  ... enqueue commit parent " + parentVertex.objectId);
								}
							}

							monitor.processing(vertex.objectId, vertex.height * 1000L);
						}
					}

					// roots are ordered by commit time, then by commit id
					SortedSet<CommitVertex> rootQueue = new TreeSet<>((o1, o2) -> {
						int d = CompareUtil.compare(o1.height, o2.height);
						if (d == 0) {
							d = o1.objectId.name().compareTo(o2.objectId.name());
						}

						// Distinct vertices must never compare equal, or the TreeSet would
						// silently drop one of them.
						Assertions.assertTrue(d != 0 || o1 == o2);
						return d;
					});

					for (CommitVertex v : vertices.values()) {
						// Because && binds tighter than ||, a vertex is skipped if it was never
						// processed, or if it has parents but no index yet; what remains are
						// processed vertices that are parentless, missing, or already stored.
						if (v.parents != null && v.parents.length != 0 && v.topoIndex < 0 || !v.processed) {
							continue;
						}

						if (reportNewEntries) {
							log.debug("root: " + v.objectId);
						}

						rootQueue.add(v);
					}

					List<CommitVertex> sortedVertices = new ArrayList<>();

					// Repeatedly takes the oldest ready vertex; a child becomes ready once all its
					// parents are sorted, so parents always come before children in
					// sortedVertices.
					while (!rootQueue.isEmpty()) {
						CommitVertex v = rootQueue.first();
						rootQueue.remove(v);
						if (reportNewEntries) {
							log.debug("dequeue root/enqueue sorted: " + v.objectId);
						}

						sortedVertices.add(v);

						// Iterates over a copy because v.children is modified inside the loop.
						for (CommitVertex sortedVertex : new ArrayList<>(v.children)) {
							v.children.remove(sortedVertex);
							sortedVertex.unprocessedParents.remove(v);
							Assertions.assertTrue(sortedVertex.processed);
							if (sortedVertex.unprocessedParents.isEmpty()) {
								rootQueue.add(sortedVertex);
								if (reportNewEntries) {
									log.debug("  ... enqueue root child: " + sortedVertex.objectId);
								}
							}
						}
					}

					// New indexes continue after the highest stored one, so every new node gets a
					// higher index than any existing parent.
					int topoIndex = db.getMaxTopoIndex() + 1;
					int visitedCount = 0;
					List<CommitNode2> sorted = new ArrayList<>();

					for (CommitVertex v : sortedVertices) {
						if (reportNewEntries) {
							log.debug("process sorted: " + v.objectId);
						}
						if (v.topoIndex >= 0) {
							Assertions.assertTrue(db.findNode(v.objectId) != null);
							if (reportNewEntries) {
								log.debug("  ... topoIndex >= 0");
							}
						} else {
							// Missing vertices have null parents, so they get an empty parent
							// array.
							int count = v.parents != null ? v.parents.length : 0;
							CommitNode2[] parents = new CommitNode2[count];

							for (int i = 0; i < count; ++i) {
								CommitVertex vx = v.parents[i];
								Assertions.assertTrue(vx.topoIndex >= 0);
								Assertions.assertTrue(topoIndex > vx.topoIndex);
								parents[i] = (CommitNode2) Assertions.notNull(vx.node);
							}

							// A missing vertex also uses up a number here and keeps it in
							// v.topoIndex, which lets its children pass the parent-index
							// assertions; its stored index is -1.
							v.topoIndex = topoIndex++;
							CommitNode2 node = CommitNode2.create(v.objectId);
							node.setCommitData(computeHeight(v.missing, parents), v.height, v.missing);
							// Example: with a stored maximum of 99, a new commit whose parents are
							// stored receives index 100.
							node.setIndex(v.missing ? -1 : v.topoIndex);
							CommitNode2 parent0 = parents.length >= 1 ? parents[0] : null;
							CommitNode2 parent1 = parents.length >= 2 ? parents[1] : null;
							CommitNode2[] parentsRest = parents.length >= 3 ? Arrays.copyOfRange(parents, 2, parents.length) : null;
							node.setParents(parent0, parent1, parentsRest);
							v.node = node;
							sorted.add(node);
							++visitedCount;
						}
					}

					// Nodes are written in sorted order, parents before children, and flushed
					// before the optional consistency check.
					db.addNodes(sorted);
					db.write();
					if (DebugFlags.isAssertionsEnabled()) {
						verifyTopology();
					}

					return new UpdateResult(db.nodeCount(), addedCount, visitedCount, addedRoots.size(), BigInteger.valueOf(generation));
					} finally {
						loader.close();
					}
				} catch (NodeCacheConflictException conflict) {
					// retries goes from 0 to 11 before the conflict is rethrown, so up to 11
					// retries follow the first attempt.
					if (retries <= 10) {
						logError(conflict.getMessage(), conflict);
						this.database = null;
						++retries;
						continue;
					}

					throw conflict;
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			throw new CommandException(e);
		}

	}

	private Path getCacheDirectory() {
		return CommitGraphCache3.cacheDirectory(directory2, testMode);
	}

	private RootCounts walkWithDatabase(@NotNull Collection<GitOid> roots, @NotNull NodeProcessor visitor, @NotNull NodeTask mapper,
										CommitGraphCache db) throws CommandException {
		Set<GitOid> visited = new HashSet<>();
		Set<CommitNode2> mappedRoots = new HashSet<>();
		for (GitOid root : roots) {
			// Duplicate roots are counted and mapped only once.
			if (!visited.add(root)) {
				continue;
			}
			CommitNode2 mapped = db.findNode(IdConverter.asBinarySha(root));
			// Nodes with a missing index are treated like absent roots and only logged.
			if (mapped != null && !mapped.hasMissingIndex()) {
				mappedRoots.add(mapper.mapNode(mapped));
			} else {
				logWarning("Root commit '" + root + "' not found -- probably it's no commit object?");
			}
		}

		GenerationWalker walker = GenerationWalker.walk(mappedRoots, mapper, getStatusSnapshot(), visitor);
		logInfo("Generation-order walk of " + walker.getVisitedCount() + " nodes with " + walker.getBatchCount() + " time inconsistencies");

		return new RootCounts(db.nodeCount(), walker.getVisitedCount());
	}

	/**
	 * Deletes only those files in the cache directory whose names lockFor accepts; any other file
	 * is left alone.
	 */
	private void cleanUpDirectory() throws CommandException {
		assertLocked();

		Path dir = getCacheDirectory();
		if (!Files.isDirectory(dir)){
			return;
		}

		try {
			for (Path file : (List<Path>) FileUtil.listFiles(dir)) {
				if (!lockFor(file)) {
					continue;
				}
				FileUtil.deleteWithRetry(file);
			}
		} catch (IOException e) {
			throw new CommandException(e);
		}
	}

	/**
	 * If any node with no position is now a shallow commit in the repository, the whole database
	 * is reset and reopened, and the passed flag is set to true so the caller can react.
	 */
	private CommitGraphCache ensureDatabase(@NotNull Repository2 repo, @NotNull BooleanFlag shuttingDown) throws IOException {
		CommitGraphCache db = openDatabase();

		boolean hasShallowMoved = false;
		Set shallowCommits = Repository2.getShallowCommits(repo);
		for (CommitNode2 node : (Set<CommitNode2>) db.getUnpositionedNodes()) {
			hasShallowMoved |= shallowCommits.contains(node.getCommit());
		}

		if (!hasShallowMoved) {
			return db;
		}

		logWarning("Shallow commits have been reduced, rebuilding entire database");
		db.delete();
		database = null;
		shuttingDown.set(true);

		return openDatabase();
	}

	/**
	 * Returns the cached database when the UUID file is unchanged and the database reports itself
	 * up to date. Otherwise it builds and loads a new one, with a fresh ReflogRoots and a higher
	 * generation.
	 */
	private CommitGraphCache openDatabase() throws IOException {
		assertLocked();

		Path dir = getCacheDirectory();
		Files.createDirectories(dir);
		Path uuidFile = dir.resolve("nodes.uuid");
		// The UUID file holds two longs, 16 bytes, and is written only when absent; replacing or
		// deleting it makes the next open rebuild the cache.
		if (!Files.isRegularFile(uuidFile)) {
			UUID uuid = UUID.randomUUID();
			try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(uuidFile))) {
				out.writeLong(uuid.getMostSignificantBits());
				out.writeLong(uuid.getLeastSignificantBits());
			}
		}

		//
		// cleanup: remove old cache files
		//

		Path oldsmall = dir.resolve("cache");
		Path oldmeta = dir.resolve("cache.meta");

		if (Files.isRegularFile(oldsmall) && Files.isRegularFile(oldmeta)) {
			logDetail("Cleaning up old cache file");
			Files.deleteIfExists(oldsmall);
			Files.deleteIfExists(oldmeta);
		}

		byte[] uuid = Files.readAllBytes(uuidFile);
		// On the first open uuidBytes is null, so any UUID is accepted.
		boolean uuidOk = uuidBytes == null || Arrays.equals(uuid, uuidBytes);

		if (!uuidOk) {
			logWarning("UUID changed, rebuilding cache");
		} else if (database != null && database.isUpToDate()) {
			return database;
		}

		database = new CommitGraphCache(dir);
		uuidBytes = uuid;

		try {
			database.read();
		} catch (IOException e) {
			try {
				if (e instanceof OldFormatException) {
					logWarning(e.getMessage());
				} else {
					logError(e.getMessage(), e);
					if (DebugFlags.strictChecks) {
						throw new ObjectMissingException(e);
					}
				}
				// An unreadable database is reset and replaced by an empty one, so the update that
				// follows fills it again from scratch.
				database.delete();
				database = new CommitGraphCache(dir);
			} catch (IOException ex) {
				// If even the reset fails, no database stays cached and the original load error is
				// rethrown.
				database = null;
				throw e;
			}
		}

		walkCache = new ReflogRoots();
		++generation;

		return database;
	}

	/**
	 * Collects the commits of nodes that no stored node lists as a parent, i.e. the tips of the
	 * graph.
	 */
	@NotNull
	private Set<CommitRef2> findUnreachableNodes(CommitGraphCache db) throws CommandException {
		int maxTopoIndex = db.getMaxTopoIndex();
		// Bit i is set when some node has a parent with index i; negative (missing) indexes are
		// skipped.
		BitSet visited = new BitSet(maxTopoIndex);

		db.walk(node -> {
			node.forEachParent((parent, parentIndex, leadingIndex) -> {
				int topoIndex = parent.getIndexUnchecked();
				if (topoIndex >= 0) {
					visited.set(topoIndex);
				}

				return true;
			});
			return true;
		});

		Set<CommitRef2> unreachable = new HashSet<>();
		// Every index from maxTopoIndex down to 0 whose bit is unset yields a tip, provided a node
		// exists at that index.
		for (int topoIndex = maxTopoIndex; topoIndex >= 0; topoIndex--) {
			if (!visited.get(topoIndex)) {
				CommitNode2 node = db.findNodeByTopo(topoIndex);
				if (node != null) {
					unreachable.add(node.getCommit());
				}
			}
		}

		return unreachable;
	}

	/**
	 * Walks breadth-first from the tips over parent links and asserts that indexes are unique and
	 * within range, and that each child's index exceeds its parents'.
	 */
	private void verifyTopology() throws CommandException {
		assertLocked();

		Set<CommitRef2> visitedIds = new HashSet<>();
		Set<Integer> allTopoIndexes = new HashSet<>();
		try {
			CommitGraphCache db = openDatabase();
			int maxIndex = db.getMaxTopoIndex();

			LinkedList<CommitRef2> q = new LinkedList<>(findUnreachableNodes(db));
			visitedIds.addAll(q);

			Map<CommitRef2, CommitNode2> id2node = new HashMap<>();
			db.visitAll((node) -> {
				id2node.put(node.getCommit(), node);
				return true;
			});

			while (!q.isEmpty()) {
				CommitNode2 node = id2node.get(q.removeFirst());
				if (node.hasMissingIndex()) {
					continue;
				}

				int topoIndex = node.getIndexUnchecked();
				Assertions.assertTrue(topoIndex <= maxIndex);
				// A repeated index would mean two nodes share one topological position.
				Assertions.assertTrue(allTopoIndexes.add(topoIndex));
				for (CommitNode2 parent : CommitNode2.parentsOf(node)) {
					CommitRef2 id = parent.getCommit();
					Assertions.assertTrue(parent == id2node.get(id));
					// Checks that a child's index is strictly greater than each parent's.
					Assertions.assertTrue(topoIndex > parent.getIndexUnchecked());
					if (visitedIds.add(id)) {
						q.add(id);
					}
				}
			}
		} catch (IOException e) {
			throw new CommandException(e);
		}
	}

	/**
	 * Accepts files named as a number followed by .sst or .log, MANIFEST-*, CURRENT, LOCK, LOG and
	 * LOG.old; for example "000123.sst" passes while "abc.sst" fails the number parse.
	 */
	private static boolean lockFor(Path file) {
		String name = PathUtils.nameOf(file);

		if (name.endsWith(".sst") || name.endsWith(".log")) {
			try {
				Integer.parseInt(name.substring(0, name.length() - 4));
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		if (name.startsWith("MANIFEST-")) {
			return true;
		}

		return "CURRENT".equals(name) || "LOCK".equals(name) || "LOG".equals(name) || "LOG.old".equals(name);
	}

	private static CommitVertex getOrCreateVertex(CommitRef2 oid, Map<CommitRef2, CommitVertex> vertices) {
		CommitVertex answer = vertices.get(oid);
		if (answer == null) {
			answer = new CommitVertex(oid);
			vertices.put(oid, answer);
		}

		return answer;
	}

	/**
	 * Generation is one more than the highest parent generation, so a parentless commit gets 1;
	 * parents of generations 3 and 5 give 6. Missing commits get 0.
	 */
	private static int computeHeight(boolean missing, CommitNode2[] parents) {
		if (missing) {
			Assertions.assertTrue(parents == null || parents.length == 0);
			return 0;
		}

		int height = 0;
		for (CommitNode2 parent : parents) {
			height = Math.max(height, heightOf(parent));
		}

		return height + 1;
	}

	/**
	 * A node with index -1 must have generation 0, and every other node at least 1.
	 */
	private static int heightOf(@NotNull CommitNode2 node) {
		int topoIndex = node.getIndexUnchecked();
		int generation = node.getGeneration();
		Assertions.assertTrue(topoIndex == -1 && generation == 0 || generation >= 1);
		return generation;
	}
}
