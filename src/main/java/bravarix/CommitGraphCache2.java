/*
 * Keeps an in-memory NodeIndex of commit nodes backed by an on-disk commit-graph file. It adds
 * nodes for new roots and walks stored nodes in generation order. updateRootsWithState has to run
 * first, because it records the graph checksum. openGraph, used by writeTo and collectNodes,
 * refuses to work until that checksum is set, or if the file's checksum has changed since. Commits
 * found in the commit-graph are loaded lazily through LazyNodeLoader, which takes indexes from the
 * back of the index. Commits reachable only through the repository are parsed, sorted
 * parents-first and created with indexes taken from the front.
 */
package bravarix;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

class CommitGraphCache2
	extends NodeCache {
	private static final Logger log2 = LoggerFactory.getLogger("git.nodecache");

	/**
	 * An open failure is logged and reported as invalid instead of being thrown.
	 */
	public static boolean isValidFile(@NotNull Path path)
	{
		try (CommitGraph graph = CommitGraph.open(path)) {
			return graph.hasGraph();
		} catch (IOException | RuntimeException exception) {
			log2.warn(exception.getMessage());
			return false;
		}
	}

	/**
	 * A negative initial count marks the index as never built; the first updateRootsWithState
	 * replaces it with an index sized to the graph.
	 */
	NodeIndex nodes = new NodeIndex(-1);

	private final Path graphPath;
	/**
	 * Checksum seen by the last update; it stays null until the first update, and openGraph treats
	 * null as not initialized.
	 */
	private BigInteger lastGraphHash;

	protected CommitGraphCache2(Path graphPath) {
		super(StorageKind.GRAPH, graphPath);
		this.graphPath = graphPath;
	}

	/**
	 * The graph is closed as soon as action.run returns, so a visitor kept past that point would
	 * read through a closed graph.
	 */
	@Override
	protected void writeTo(NodeTask source, QueryAction action) throws CommandException {
		try (CommitGraph graph = openGraph()) {
			LazyNodeLoader loader = new LazyNodeLoader(nodes, graph, source);
			WalkVisitor visitor = new WalkVisitor(this, loader, source);
			action.run(visitor);
		}
	}

	@Override
	@NotNull
	protected CacheStatus getStatus() {
		// Pairs a fixed 0 with the index's current front, the same status shape walkGenerations
		// passes to its walker.
		return new CacheStatus(0, nodes.getFront());
	}

	@Override
	@NotNull
	protected RootCounts collectNodes(@NotNull Collection commits, @NotNull NodeProcessor handler, @NotNull NodeTask source) throws CommandException {
		try (CommitGraph graph = openGraph()) {
			LazyNodeLoader loader = new LazyNodeLoader(nodes, graph, source);
			return walkGenerations(commits, handler, loader);
		}
	}

	@NotNull
	@Override
	@SneakyThrows
	protected UpdateResult updateRootsWithState(@NotNull Collection roots, @NotNull RootSet repository, @NotNull BooleanFlag needRecount, @NotNull ProgressListener progress, boolean verbose) {
		try {
			try (CommitGraph graph = CommitGraph.open(graphPath)) {
				BigInteger graphHash = graph.getChecksum();
				int graphSize = graph.getCommitCount();

				// A zero checksum means the graph file is absent, so the index is rebuilt and no
				// node survives from an earlier graph.
				if (BigInteger.ZERO.equals(graphHash)) {
					log2.error("Commit-graph not present (anymore)");
					nodes = new NodeIndex(graphSize);
				} else if (nodes.initialCount < 0) {
					nodes = new NodeIndex(graphSize);
				} else if ((lastGraphHash != null) && !Objects.equals(graphHash, lastGraphHash)) {
					log2.warn("Commit-graph has changed -- resetting nodes (oldSize=" + nodes.initialCount + ";newSize=" + graphSize + ")");
					nodes = new NodeIndex(graphSize);
				}
				lastGraphHash = graphHash;

				Repository2 repo = repository.getRepository();
				// The repository must be the one this cache was built for, matched by path.
				Assertions.check(repo.getGitDir().equals(graphPath));

				Set<GitOid> newRoots = new HashSet<>();
				for (Object root : roots) {
					CommitRef2 id = IdConverter.asBinarySha((GitOid)root);
					CommitNode2 node = nodes.getNode(id);
					if (node == null) {
						newRoots.add((GitOid)root);
					}
				}
				// If every root already has a node, the result is all zeros with the new checksum,
				// which has already been stored above.
				if (newRoots.isEmpty()) {
					return new UpdateResult(0, 0, 0, 0, graphHash);
				}

				if (verbose) {
					for (GitOid root : newRoots) {
						log2.debug("new root: " + root);
					}
				}

				CommitLoader loader = repo.createCommitLoader();
				try {

				// Probes each shallow commit's parents and records the ones the repository cannot
				// open; shallow commits that are themselves absent are skipped.
				Set knownMissing = new HashSet<>();
				for (GitOid id : (Set<GitOid>) Repository2.getShallowCommits(repo)) {
					RevCommit commit;
					try {
						commit = loader.parseCommit(id);
					} catch (MissingObjectException exception) {
						if (verbose) {
							log2.debug("shallow commit missing: " + id);
						}
						continue;
					}
					for (RevCommit parent : commit.getParents()) {
						try {
							repo.openObject((AnyObjectId)parent);
						} catch (MissingObjectException exception) {
							knownMissing.add(parent);
							if (verbose) {
								log2.debug("expected missing: " + IdConverter.toBinarySha(parent));
							}
						}
					}
				}

				Deque<WalkEntry> queued = new ArrayDeque<>();
				Map<CommitRef2, WalkEntry> entries = new HashMap<>();
				CommitGraphEntry graphEntry = new CommitGraphEntry();

				// A root absent from the graph is parsed once up front, so a non-commit or absent
				// object is logged and dropped before it enters the walk.
				for (GitOid root : newRoots) {
					CommitRef2 id = IdConverter.asBinarySha(root);
					boolean foundInGraph = graph.readCommit(id, graphEntry);
					if (!foundInGraph) {
						try {
							loader.parseCommit((ObjectId)id);
						} catch (IncorrectObjectTypeException exception) {
							log2.info(exception.getMessage());
							continue;
						} catch (MissingObjectException exception) {
							logWarning(exception.getMessage());
							continue;
						}
					}
					// The map keeps one WalkEntry per id, so a commit reached both as a root and
					// as a parent is a single entry.
					WalkEntry entry = entries.computeIfAbsent(id, id1 -> new WalkEntry(id1));
					entry.node = nodes.getNode(id);

					if (verbose) {
						log2.debug("add to queue: " + entry);
					}
					queued.add(entry);
				}

				while (!queued.isEmpty()) {
					WalkEntry entry = queued.removeFirst();

					if (verbose) {
						log2.debug("dequeue commit: " + entry);
					}

					// A commit reachable along several paths is queued more than once; the
					// processed flag turns the later dequeues into no-ops.
					if (entry.processed) {
						if (verbose) {
							log2.debug(" ... already processed");
						}
						continue;
					}

					entry.processed = true;
					Assertions.check(entry.commitTime == 0L);
					Assertions.check(entry.parents == null);

					CommitNode2 existingNode = nodes.getNode(entry.commitId);

					// An existing node ends the walk on this branch; the entry carries the node,
					// so children can link to it and it sorts as a source.
					if (existingNode != null) {
						if (verbose) {
							log2.debug("  ... node already exists (" + existingNode.getIndex() + ")");
						}
						entry.node = existingNode;
						// A node marked missing must still be absent from the repository; if the
						// commit now parses, the index no longer matches the repository and the
						// update aborts.
						if (existingNode.hasMissingIndex()) {
							// Sanity check
							try {
								loader.parseCommit((ObjectId)entry.commitId);
								throw new CommandException(
									"Node '" + ShortIds.shortId(entry.commitId) + "' is marked as missing but commit exists in repository",
									"This could be a rare, temporary problem which is caused by the repository being massively changed in the background (e.g. when restoring a backup).\n\n" +
									"If the problem remains reproducible or happens more frequently, please report to support@vendor.example."
								);
							} catch (MissingObjectException exception) {
								// Wanted
							}
						}
						continue;
					}

					// Graph commits are not expanded: their parents stay null and the lazy loader
					// fills them in later, so the walk stops at the graph boundary.
					if (graph.readCommit(entry.commitId, graphEntry)) {
						entry.parents = null;
						entry.commitTime = graphEntry.getCommitTime();
						continue;
					} else {
						RevCommit commit;
						try {
							commit = loader.parseCommit((ObjectId)entry.commitId);
						} catch (MissingObjectException exception) {
							// An absent commit ends its branch with null parents and is resolved
							// later through the graph loader, like graph commits.
							entry.missing = true;
							if (verbose) {
								log2.debug("  ... set missing");
								log2.debug(exception.getMessage(), exception);
							}
							continue;
						}

						RevCommit[] parents = CommitParents.parentsOf(commit);
						entry.parents = new WalkEntry[parents.length];
						for (int i = 0; i < entry.parents.length; i++) {
							final CommitRef2 parent = IdConverter.toBinarySha(parents[i]);
							entry.parents[i] = entries.computeIfAbsent(parent, id1 -> new WalkEntry(id1));
						}

						entry.commitTime = commitTimeOf(commit);

						// Once the loader's size passes 1000 it is closed and replaced; entries
						// keep only ids and times, never RevCommit objects, so nothing depends on
						// the old loader.
						if (loader.size() > 1000) {
							if (verbose) {
								log2.debug("recreating RevWalk");
							}
							loader.close();
							loader = repo.createCommitLoader();
						}
					}

					// These lists drive the sort: parentNodes holds a child's parents that are not
					// yet sorted, and childNodes lets a sorted parent release its children.
					for (WalkEntry parent : entry.parents) {
						entry.parentNodes.add(parent);
						parent.childNodes.add(entry);
						queued.addLast(parent);
						if (verbose) {
							log2.debug("  ... enqueue commit parent " + parent.commitId);
						}
					}

					progress.processing(entry.commitId, entry.commitTime * 1000L);
				}

				// Orders by commit time, then by hex id, so distinct entries never compare equal;
				// otherwise the TreeSet would drop one of two commits that share a time.
				Comparator<WalkEntry> comparator = (o1, o2) -> {
					int result = CompareUtil.compare(o1.commitTime, o2.commitTime);

					if (result == 0) {
						result = o1.commitId.name().compareTo(o2.commitId.name());
					}

					Assertions.check((result != 0) || (o1 == o2));

					return result;
				};
				SortedSet<WalkEntry> sortedQueued = new TreeSet<>(comparator);
				// Sort sources are entries that have a node, were not expanded, or have no parents
				// at all; each of them has passed through the walk.
				for (WalkEntry entry : entries.values()) {
					if ((entry.node != null) || (entry.parents == null) || (entry.parents.length == 0)) {
						Assertions.check(entry.processed);
						if (verbose) {
							log2.debug("root: " + entry.commitId);
						}
						sortedQueued.add(entry);
					}
				}

				List<WalkEntry> sorted = new ArrayList<>();
				// Each round emits the earliest source, and each child whose last pending parent
				// it was becomes a source, so every entry follows all of its parents. Example: A
				// (time 5) has graph parent B (time 3). B is emitted first and leaves A's
				// parentNodes empty, so A is emitted second.
				while (!sortedQueued.isEmpty()) {
					WalkEntry e = sortedQueued.first();
					sortedQueued.remove(e);

					if (verbose) {
						log2.debug("dequeue root/enqueue sorted: " + e.commitId);
					}
					sorted.add(e);
					// The loop iterates over a copy because it removes from childNodes.
					for (WalkEntry c : new ArrayList<>(e.childNodes)) {
						Assertions.check(c.processed);
						e.childNodes.remove(c);
						c.parentNodes.remove(e);

						if (c.parentNodes.isEmpty()) {
							sortedQueued.add(c);
							if (verbose) {
								log2.debug("  ... enqueue root child: " + c.commitId);
							}
						}
					}
				}

				int created = 0;
				int parsed = 0;

				// A lazy loader over the same index and graph, built with a NodeTask for an empty
				// ref set, that resolves graph and missing commits on demand.
				LazyNodeLoader noPreloadLoader = new LazyNodeLoader(nodes, graph, NodeTask.forRefs(Collections.emptySet()));

				for (WalkEntry e : sorted) {
					if (verbose) {
						log2.debug("process sorted: " + e.commitId);
					}

					if ((e.node != null) && e.node.isFullyParsed()) {
						continue;
					}
					// parsed counts every entry that is not yet fully parsed, including those
					// resolved lazily below.
					parsed++;

					if (e.parents == null) {
						// Missing or read from the commit-graph file
						e.node = noPreloadLoader.getNode(e.commitId);
						continue;
					}

					CommitNode2[] parentNodes = new CommitNode2[e.parents.length];
					for (int i = 0; i < parentNodes.length; i++) {
						// Parents were emitted earlier in the sorted order, so each one already
						// has its node; notNull enforces this.
						parentNodes[i] = (CommitNode2)Assertions.notNull(e.parents[i].node);
					}

					CommitNode2 commit = nodes.getOrCreateNode(e.commitId);
					// Example: parents with generations 3 and 7 give depth 8, which exceeds every
					// parent's generation as validateNodes requires.
					int depth = computeDepth(e.missing, parentNodes);
					commit.setCommitData(depth, e.commitTime, e.missing);
					// Parsed commits take indexes from the front, while the lazy loader takes its
					// indexes from the back.
					commit.setIndex(nodes.advanceFront());
					// The first two parents go into fixed slots, and any further parents go into a
					// separate array.
					commit.setParents(
						(parentNodes.length >= 1) ? parentNodes[0] : null,
						(parentNodes.length >= 2) ? parentNodes[1] : null,
						(parentNodes.length >= 3) ? Arrays.copyOfRange(parentNodes, 2, parentNodes.length) : null
					);
					e.node = commit;

					created++;
				}

				if (DebugFlags.isDebug()) {
					validateNodes();
				}

				return new UpdateResult(nodes.size(), parsed, created, newRoots.size(), graphHash);
				} finally {
					loader.close();
				}
			}
		} catch (IOException | IllegalArgumentException exception) {
			throw new CommandException(exception);
		}
	}

	@NotNull
	private RootCounts walkGenerations(@NotNull Collection commits, @NotNull NodeProcessor handler, @NotNull LazyNodeLoader source) throws CommandException {
		Set processedRoots = new HashSet();
		Set startNodes = new HashSet();
		for (Object commit : commits) {
			if (processedRoots.add(commit)) {
				CommitNode2 root = source.getNode(IdConverter.asBinarySha((GitOid)commit));
				if (root.hasMissingIndex()) {
					logWarning("Root commit '" + commit + "' not found -- probably it's no commit object?");
					continue;
				} else if (root.hasMissingIndex()) {
					throw new MissingNodeException(root);
				}
				startNodes.add(source.toFilteredNode(root));
			}
		}

		GenerationWalker walker = GenerationWalker.walk(startNodes, source, new CacheStatus(0, nodes.getFront()), handler);
		logInfo("Generation-order walk of " + walker.getVisitedCount() + " nodes with " + walker.getBatchCount() + " time inconsistencies");

		return new RootCounts(nodes.size(), walker.getVisitedCount());
	}

	/**
	 * Debug check over all parsed nodes. A missing node has no parents. Every other node has a
	 * unique index between back and front. Each of its parsed parents is the node indexed under
	 * that parent's id and has a lower generation.
	 */
	private int validateNodes() {
		int visited = 0;
		Set indices = new HashSet();
		for (CommitNode2 node : nodes.getAllNodes()) {
			visited++;

			if (!node.isFullyParsed()) {
				continue;
			}

			if (node.hasMissingIndex()) {
				Assertions.check(node.getParentCount() == 0);
				continue;
			}

			int generation = node.getGeneration();
			int index = node.getIndex();

			Assertions.check((nodes.getBack() <= index) && (index <= nodes.getFront()));
			Assertions.check(indices.add(index));

			for (CommitNode2 parent : CommitNode2.parentsOf(node)) {
				if (!parent.isFullyParsed()) {
					continue;
				}

				CommitRef2 parentCommit = parent.getCommit();
				Assertions.check(parent == nodes.getNode(parentCommit));

				Assertions.check(generation > parent.getGeneration());
			}
		}
		return visited;
	}

	/**
	 * The caller owns the returned graph and closes it.
	 */
	private CommitGraph openGraph() throws CommandException {
		CommitGraph graph;
		try {
			graph = CommitGraph.open(graphPath);
		} catch (IOException exception) {
			throw new CommandException(exception);
		}

		if (lastGraphHash == null) {
			graph.close();
			throw new CommandException("Cache has not yet been updated/initialized.");
		}

		if (!Objects.equals(graph.getChecksum(), lastGraphHash)) {
			graph.close();
			throw new CommandException("Commit-graph was changed during operation.");
		}

		return graph;
	}

	/**
	 * A missing commit gets depth 0 and must have no parents. Any other commit gets one more than
	 * its highest parent generation, so a parentless commit gets 1.
	 */
	private static int computeDepth(boolean missing, CommitNode2[] parents) {
		if (missing) {
			Assertions.check((parents == null) || (parents.length == 0));
			return 0;
		}
		int parentDepth = 0;
		for (CommitNode2 parent : parents) {
			parentDepth = Math.max(parentDepth, nodeDepth(parent));
		}
		return parentDepth + 1;
	}

	/**
	 * Generation 0 is accepted only for a node with a missing index; any other node must have
	 * generation 1 or more.
	 */
	private static int nodeDepth(@NotNull CommitNode2 node) {
		int genertation = node.getGeneration();
		Assertions.check(node.hasMissingIndex() && (genertation == 0) || (genertation >= 1));
		return genertation;
	}
}
