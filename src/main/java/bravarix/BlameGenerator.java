/*
 * Computes a line blame for one file across a commit graph. createBlame validates the requested
 * path and commit, and generate turns the file's subtree log into a result model. generate first
 * records one BlameNode per logged commit and links parents and children. It then repeatedly takes
 * a blame root, walks its first-parent chain until it meets a node claimed by an earlier root, and
 * feeds that chain oldest-first to a BlameWalker. Each non-first parent of a merge becomes a new
 * root, and once a node and all its parents are done, lines the merge itself would own are handed
 * to the side branch by transferBlame.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.diff.RawTextComparator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlameGenerator {

  public static final ParentSelection DEFAULT_MODE = ParentSelection.UNCHANGED_AND_PRIMARY_PARENT;
  /**
   * Shared property instance. Its current value becomes maxDepth whenever the six-argument
   * constructor runs, so a changed value applies to generators created afterwards.
   */
  public static final IntProperty ADDITION_TOLERANCE = new @QPropDescI(
      key = "investigate.additionTolerance",
      def = 1,
      needsRestart = false,
      desc = "For the blame, in case of an addition, BravaRix will investigate the specified number of grand parent commits to" +
          " understand whether the file might have been removed immediately before and in this case continue the blame (instead" +
          " of considering the file as actually added and finish the blame)."
  ) AdditionToleranceProp();
  private static final Logger LOG = LoggerFactory.getLogger("bravarix.annotate.generator");
  /**
   * Negates the position comparison, so a list kept sorted with it holds the node with the highest
   * topological position at index 0, which findMergeBase expands first.
   */
  private static final Comparator REVERSE_TOPO_ORDER = (Comparator<BlameNode>) (o1, o2) -> -CompareUtil.compare(o1.topoEntry.getPosition(), o2.topoEntry.getPosition());

  /**
   * Validates a blame target and builds the request. The repository root is rejected, and on
   * Windows the path is respelled to the case stored in the commit's tree. Anything that is not a
   * regular file at that commit, including a path that does not exist, raises DetectionException.
   * When a previous request is given, its mapper and start commit seed the new mapper.
   */
  public static BlameRequest createBlame(@NotNull FilePath file, @NotNull KeyedValue commit, @Nullable BlameRequest previous, @NotNull Repository2 repo) throws DetectionException {
    final RepoPath path = commit.getTarget();
    BlameGenerator.LOG.info("Blame initialization for [" + file + "] " + path);

    if (path.isRoot()) {
      throw new DetectionException("Can't blame repository root.");
    }

    final GitOid consistentCommit = commit.getKey();
    final RepoPath preciseCasePath = BlameGenerator.correctPathCase(path, consistentCommit, repo);
    final EntryKind kind = BlameGenerator.fileStatus(repo, preciseCasePath, consistentCommit);
    if (kind != EntryKind.FILE) {
      throw new DetectionException(preciseCasePath + " is no file at commit " + consistentCommit);
    }
    final KeyedValue key = new KeyedValue(consistentCommit, preciseCasePath);
    BlameMapper source;

    if (previous != null) {
      source = BlameMapper.create(previous.getMapper(), previous.getStartCommit(), file, key);
    } else {
      source = BlameMapper.create(file, key);
    }
    return new BlameRequest(source, key);
  }

  private final BlameMapper source;
  final GitOid startCommit;
  private final boolean followRenames;
  private final ParentSelection mode;
  private final boolean trackMoves;
  private final Charset charset;
  /**
   * Passed to the subtree log as its depth argument; the shorter constructor fills it from the
   * addition tolerance property.
   */
  private final int maxDepth;
  private final boolean assertionsEnabled;
  /**
   * Read only when generate creates its MoveTracker, so setIgnoreWhitespace has to be called
   * before generate to take effect.
   */
  private RawTextComparator comparator = RawTextComparator.DEFAULT;

  public BlameGenerator(@NotNull BlameMapper source, @NotNull GitOid startCommit, boolean followRenames, ParentSelection mode, boolean trackMoves, @NotNull Charset charset) {
    this(source, startCommit, followRenames, mode, trackMoves, charset, BlameGenerator.ADDITION_TOLERANCE.getValue());
  }

  public BlameGenerator(@NotNull BlameMapper source, @NotNull GitOid startCommit, boolean followRenames, ParentSelection mode, boolean trackMoves, @NotNull Charset charset, int maxDepth) {
    this.source = source;
    this.startCommit = startCommit;
    this.followRenames = followRenames;
    this.mode = mode;
    this.trackMoves = trackMoves;
    this.charset = charset;
    this.maxDepth = maxDepth;
    // Operator precedence makes the default isDebug() || (isDevelopment() && isTrial()), and an
    // explicit assertions setting overrides it. The flag is only handed to finish at the end of
    // generate.
    this.assertionsEnabled = Settings.getBoolean("assertions",
        DebugFlags.isDebug()
            || DebugFlags.isDevelopment()
            && BuildInfo.getInstance().isTrial());
  }

  /**
   * ignoreWhitespace wins over ignoreEol: (true, any) ignores all whitespace, (false, true) only
   * trailing whitespace, and (false, false) compares exactly.
   */
  public void setIgnoreWhitespace(boolean ignoreWhitespace, boolean ignoreEol) {
    comparator = ignoreWhitespace ? RawTextComparator.WS_IGNORE_ALL : ignoreEol ? RawTextComparator.WS_IGNORE_TRAILING : RawTextComparator.DEFAULT;
  }

  /**
   * Opens a repository for the source location, looks up the node cache by its git directory and
   * runs generate with a BlameProgressListener. The try-with-resources closes the repository after
   * generate returns or throws.
   */
  public void blame(
      @NotNull BlameOutput output,
      @NotNull RepositoryPool pool,
      @NotNull TreeFilterPolicy mode,
      @NotNull ProgressMonitor2 monitor) throws AlreadyDoneException, CommandException {
    output.report("initializing");
    try (ManagedRepository owner = new ManagedRepository(source.getLocation(), pool, mode)) {
      RepositoryHandle repo = owner.getRepository();
      Repository2 repo2 = repo.getRepository();
      NodeCache cache = NodeCacheRegistry.getInstance().getCache(repo2.getGitDir());
      output.report(repo);
      generate(repo2, cache, new BlameProgressListener(this, output, cache, owner), monitor);
    }
  }

  /**
   * Builds the blame of the requested file: walks its log, processes every blame root along its
   * first-parent chain and transfers blame across merges, reporting progress to the listener.
   */
  public void generate(
      @NotNull Repository2 repo,
      NodeCache cache,
      @NotNull BlameListener output1,
      @NotNull ProgressMonitor2 monitor) throws AlreadyDoneException, CommandException {
    final long start = System.currentTimeMillis();
    BlameGenerator.LOG.info("Blame generation started for " + source);

    // Merge edges (merge commit, side parent) already turned into roots, so a side parent reached
    // twice through the same merge is queued once.
    final Set entries = new HashSet();
    int totalCompletableCount = 0;
    int completedCount = 0;
    final MoveTracker moveTracker = new MoveTracker(this.trackMoves, comparator);
    final KeyedValue request = source.getRequest();
    output1.onMessage("updating cache");
    final RefWalker session = new RefWalker(cache, NodeTask.forRepository(repo));
    // Makes the graph around the requested commit available before the log walks it.
    session.buildGraph(Collections.singleton(request.getKey()), () -> repo, ProgressListener.NO_OP);

    output1.onMessage("building log");
    final long logBuildingStart = System.currentTimeMillis();
    final SubtreeLog logBuilder = new SubtreeLog(session.getQueryRunner(), CommitMessageParser.instance);
    final Map commitInfoByKey = new HashMap();
    final HashMap headerByKey = new HashMap();
    final List pendingCommitsToComplete = new LinkedList();
    // One-element holder so the log callback, a lambda, can set the result; only the first logged
    // header creates it.
    final BlameResult[] phase1result = {null};
    final List currentEntries = new ArrayList();

    // Called once per logged commit. Each commit gets a BlameNode keyed by its id and the source
    // path of its first rename, and is added to both lookup maps and the pending list.
    logBuilder.runSubtreeLog(Collections.singleton(request.getKey()), request.getTarget(), followRenames, true, maxDepth, mode, false, null, repo, header -> {
      final KeyedValue commit = new KeyedValue(header.getCommitId(), header.getRenames()[0].getSource());
      final BlameNode entry = new BlameNode(commit, header, header.getRenames()[0]);
      commitInfoByKey.put(header.getCommitId(), entry);
      headerByKey.put(header.getCommitId(), header);
      pendingCommitsToComplete.add(entry);
      // The first header becomes the starting root, with no parent root, and the result model is
      // created from it.
      if (phase1result[0] == null) {
        final KeyedValue key = new KeyedValue(header.getCommitId(), header.getRenames()[0].getSource());
        final BlameRoot lastEntry = new BlameRoot(key, null);
        final BlameRequest source = new BlameRequest(this.source, key);
        final BlameResult result = new BlameResult(this.followRenames, this.trackMoves, charset, source);
        try {
          output1.onProgress(result, BlamePhase.mainBuilding, 0, 0, headerByKey);
        } catch (AlreadyDoneException exc) {
          throw new CancelledException2(exc);
        }
        phase1result[0] = result;
        currentEntries.add(lastEntry);
      }
    }, new CancellationCheckImpl(monitor));
    BlameGenerator.LOG.info("Blame generation subtree log took " + (System.currentTimeMillis() - logBuildingStart) + "ms");
    final BlameResult phase1 = phase1result[0];
    // An empty log leaves the holder null, so there is nothing to blame.
    if (phase1 == null) {
      throw new DetectionException("Log for " + request + " could not be determined (no entries)");
    }
    // Counts the starting root; each queued side root adds one more.
    totalCompletableCount++;
    // takeCompletedNodes only takes from the front, so the list is reversed to start with the
    // commit the log delivered last.
    Collections.reverse(pendingCommitsToComplete);
    output1.onProgress(phase1, BlamePhase.mainFinished, completedCount, totalCompletableCount, headerByKey);
    final Set orphans = new HashSet();
    // Every logged commit id goes into orphans and every parent edge is linked. A parent must have
    // a lower position than its child: child 7 with parent 3 passes, while child 3 with parent 7
    // throws MissingMappingException.
    for (GitOid id : (Set<GitOid>) commitInfoByKey.keySet()) {
      final BlameNode topoEntry = (BlameNode) commitInfoByKey.get(id);
      final GitOid rootSha1 = topoEntry.topoEntry.getCommitId();
      if (rootSha1 != null) {
        orphans.add(rootSha1);
      }

      final GitOid[] parents = topoEntry.topoEntry.getParentIds();
      for (GitOid parent : parents) {
        final BlameNode parentEntry = (BlameNode) commitInfoByKey.get(parent);
        if (topoEntry.topoEntry.getPosition() <= parentEntry.topoEntry.getPosition()) {
          throw new MissingMappingException("entryTopoIndex > parentTopoIndex; " + topoEntry.topoEntry.getPosition() + " > " + parentEntry.topoEntry.getPosition(), "commit = " + topoEntry.topoEntry.getSummary() + "[" + topoEntry.topoEntry.getPosition() + "];" + "parent=" + parentEntry.topoEntry.getSummary() + "[" + parentEntry.topoEntry.getPosition() + "]");
        }
        linkNodes(topoEntry, parentEntry);
      }
    }
    // Builds the graph for all logged commits before the walker reads their trees.
    session.buildGraph(orphans, () -> repo, ProgressListener.NO_OP);
    // Repository view with TreeFilterPolicy.NONE, used for all reads during chain linking and
    // merge transfer.
    final Repository2 localrepo = Repository2.withFileSystemMode(repo, TreeFilterPolicy.NONE);

    try {
      // Roots are taken first-in first-out. Walking a chain may append new side roots, so the loop
      // runs until every discovered merge edge has been processed.
      while (currentEntries.size() > 0) {
        // All mutation of the shared result happens while holding its monitor; the progress
        // callback below runs outside it.
        synchronized (phase1) {
          final BlameRoot startEntry = (BlameRoot) currentEntries.remove(0);
          output1.onMessage("processing blame root " + completedCount + "/" + totalCompletableCount);

          // collect merged subtrees
          BlameNode topoEntry = (BlameNode) commitInfoByKey.get(startEntry.key.getKey());
          // Walks first parents from the root's commit. The chain stops at a node already claimed
          // by an earlier root, at a commit without parents, or at a parent id missing from the
          // map.
          while (topoEntry != null) {
            final RenameGroup group = topoEntry.topoEntry;
            final GitOid commitSha1 = group.getCommitId();
            final RepoPath path = group.getRenames()[0].getSource();
            final KeyedValue key = new KeyedValue(commitSha1, path);

            // The chain's first key, later linked to the merge that spawned this root.
            if (startEntry.blameKey == null) {
              startEntry.blameKey = key;
            }

            // A node that is already claimed becomes the base this chain is linked onto, and its
            // record must already exist.
            if (topoEntry.root != null) {
              startEntry.blameNode = topoEntry;
              Assertions.require(phase1.getBlameRecord(key) != null);
              break;
            }

            startEntry.nodes.add(topoEntry);
            topoEntry.root = startEntry;

            // Each node is claimed once, so it must have no record and no state yet.
            Assertions.require(phase1.getBlameRecord(key) == null);
            Assertions.require(topoEntry.state == null);

            topoEntry.state = NodeState.processed;

            final GitOid[] parentsSha1 = group.getParentIds();
            // Parents from index 1 on are merge sides. Each unseen (merge, side) pair starts a new
            // root whose parent root is this merge node.
            for (int i = 1; i < parentsSha1.length; i++) {
              final BlameNode parentEntry = (BlameNode) commitInfoByKey.get(parentsSha1[i]);
              Assertions.require(group.getPosition() > parentEntry.topoEntry.getPosition());

              if (entries.add(new IndexPair(commitSha1, parentEntry.key.getKey()))) {
                currentEntries.add(new BlameRoot(parentEntry.key, topoEntry));
                totalCompletableCount++;
              }
            }

            // Continues along the first parent; cancellation is checked once per node.
            topoEntry = parentsSha1.length > 0 ? (BlameNode) commitInfoByKey.get(parentsSha1[0]) : null;
            AlreadyDoneException.throwIfDone(monitor);
          }
          final List collected = startEntry.nodes;
          if (collected.size() >= 1) {
            // Reversed to oldest first, so each link goes from a commit to its first-parent child.
            Collections.reverse(collected);
            final BlameWalker blameBuilder = new BlameWalker(phase1, localrepo, moveTracker);
            BlameNode last = null;
            // When the chain ended on a claimed node, its oldest commit is linked onto that node
            // with the flag set. Otherwise the first loop call passes null as the predecessor.
            if (startEntry.blameNode != null) {
              last = (BlameNode) collected.remove(0);
              blameBuilder.link(BlameGenerator.toCommitInfo(startEntry.blameNode), BlameGenerator.toCommitInfo(last), true);
            }
            for (Object aCollected : collected) {
              final BlameNode e = (BlameNode) aCollected;
              blameBuilder.link(BlameGenerator.toCommitInfo(last), BlameGenerator.toCommitInfo(e), false);
              last = e;
            }
          }

          // connect phase start entries
          if (startEntry.parentRoot != null && startEntry.blameKey != null) {
            // Attaches the head of this side chain to the merge commit that queued it; the
            // starting root has no parent root and skips this.
            phase1.link(phase1.getBlameRecord(startEntry.blameKey), phase1.getBlameRecord(startEntry.parentRoot.key));
          }

          // move fully processed commits to second phase
          final List completed = BlameGenerator.takeCompletedNodes(pendingCommitsToComplete);
          for (Object aCompleted : completed) {
            final BlameNode e = (BlameNode) aCompleted;
            phase1.getBlameRecord(e.key).refreshStamp();
            // For each merge side of a completed node, lines credited to the merge itself are
            // moved to the side's attribution.
            for (int i = 1; i < e.parents.size(); i++) {
              BlameGenerator.transferBlame(e, (BlameNode) e.parents.get(i), phase1);
            }
          }
        }

        // Reported after each root, outside the lock, counting processed roots against roots
        // discovered so far.
        output1.onProgress(phase1, BlamePhase.mergesBuilding, ++completedCount, totalCompletableCount, headerByKey);
      }
    } catch (IOException exc) {
      throw new DetectionException(exc);
    }

    synchronized (phase1) {
      phase1.finish(assertionsEnabled);
    }

    BlameGenerator.LOG.info("Blame generation completed for " + source + " in " + (System.currentTimeMillis() - start) + "ms");
    // Once every root is processed, every node should have been completed and removed from the
    // pending list.
    Assertions.check(pendingCommitsToComplete.isEmpty(), "pendingCommitsToComplete.isEmpty()");
    output1.onProgress(phase1, BlamePhase.mergesFinished, completedCount, totalCompletableCount, headerByKey);
  }

  /**
   * @return null if entry does not exist at commit state
   */
  @Nullable
  private static EntryKind fileStatus(@NotNull Repository2 repo, @NotNull RepoPath path, @Nullable GitOid commit) throws DetectionException {
    // The repository root is reported as a directory without a lookup, and a null commit means
    // HEAD.
    if (path.isRoot()) {
      return EntryKind.DIRECTORY;
    }

    if (commit == null) {
      commit = repo.getHeadId();
    }

    return new EntryKindResolver(repo).findEntryKind(path, TreeRef.of(commit));
  }

  @Nullable
  private static BlameCommit toCommitInfo(@Nullable BlameNode entry) {
    if (entry == null) {
      return null;
    }

    return new BlameCommit(entry.topoEntry.getSummary(), entry.key.getTarget());
  }

  /**
   * resolve case sensitivity
   */
  private static RepoPath correctPathCase(RepoPath path, GitOid commit, Repository2 repo) {
    // Other platforms return the path unchanged. On Windows the path is looked up in the commit's
    // tree, and when the stored string differs (requested src/foo.java, stored src/Foo.java), the
    // stored spelling is returned. A path not found is returned as given.
    if (!Platform2.isWindows()) {
      return path;
    }

    final CommitInfo info = repo.getCommitInfo(commit);
    final TreeEntryFinder e = repo.lookupFile(path, true, info.getTreeId());
    if (e == null) {
      return path;
    }
    final String preciseCaseString = e.getPathString();
    if (Objects.equals(path.getRelativeString(), preciseCaseString)) {
      return path;
    }
    BlameGenerator.LOG.debug("Correcting path case to '" + preciseCaseString + "'");
    return RepoPath.of(preciseCaseString);
  }

  /**
   * Records the edge in both directions. A null end is ignored, and adding the same edge twice
   * fails the assertions.
   */
  private static void linkNodes(@Nullable BlameNode child, @Nullable BlameNode parent) {
    if (child == null || parent == null) {
      return;
    }
    Assertions.require(!child.parents.contains(parent));
    child.parents.add(parent);
    Assertions.require(!parent.children.contains(child));
    parent.children.add(child);
  }

  /**
   * Stops at the first node that is not yet processed or has an incomplete parent. With pending
   * [A, B, C] where only A and C qualify, only A is returned and B and C stay queued. Returned
   * nodes are marked completed and removed.
   */
  private static List takeCompletedNodes(List pendingCommitsToComplete) {
    final List out = new ArrayList();
    final Iterator it = pendingCommitsToComplete.iterator();
    while (it.hasNext()) {
      final BlameNode next = (BlameNode) it.next();
      if (next.state == NodeState.processed && BlameGenerator.allParentsCompleted(next)) {
        next.state = NodeState.completed;
        out.add(next);
        it.remove();
      } else {
        break;
      }
    }
    return out;
  }

  /**
   * True for a node without parents; every parent is checked, with no short-circuit.
   */
  private static boolean allParentsCompleted(BlameNode entry) {
    boolean allCompleted = true;
    for (BlameNode parent : (List<BlameNode>) entry.parents) {
      allCompleted &= parent.state == NodeState.completed;
    }
    return allCompleted;
  }

  /**
   * Three-way reassignment for a merge. The merge base is searched between the merge's first
   * parent and the side parent, and MoveMatch then maps the merge's lines to the side's lines,
   * with no base record when no base is found. Only lines whose commit key equals the merge's own
   * key are touched, and each mapped one takes the side line's revision data. If no mapping can be
   * built, nothing changes.
   */
  private static void transferBlame(@NotNull BlameNode resultEntry, @NotNull BlameNode sourceEntry, @NotNull BlameResult model) throws IOException {
    final BlameNode mergeBase = BlameGenerator.findMergeBase(resultEntry.parents.size() > 0 ? (BlameNode) resultEntry.parents.get(0) : resultEntry.root.blameNode, sourceEntry);
    final KeyedValue resultKey = resultEntry.key;
    final KeyedValue sourceKey = sourceEntry.key;
    final KeyedValue baseKey = mergeBase != null ? mergeBase.key : null;
    final GitOid resultCommit = resultKey.getKey();
    final RepoPath resultVal = resultKey.getTarget();
    final GitOid sourceCommit = sourceKey.getKey();
    final RepoPath sourceVal = sourceKey.getTarget();

    final GitOid baseCommit = baseKey != null ? baseKey.getKey() : null;
    final RepoPath baseVal = baseKey != null ? baseKey.getTarget() : null;

    final BlameLines result = model.getBlameRecord(new KeyedValue(resultCommit, resultVal));
    final BlameLines source = model.getBlameRecord(new KeyedValue(sourceCommit, sourceVal));
    final BlameLines base = baseCommit != null ? model.getBlameRecord(new KeyedValue(baseCommit, baseVal)) : null;

    final MoveMatch match = MoveMatch.create(result, source, base);
    if (match == null) {
      return; // could not determine mapping
    }

    for (int i = 0; i < result.getLineCount(); i++) {
      final LineRevision resultline = result.getLine(i);
      final BlameCommit commit = resultline.getCommit();
      if (commit == null) {
        continue;
      }
      final KeyedValue resultline_data = commit.getKey();
      if (!Objects.equals(resultline_data, resultKey)) {
        continue;
      }

      final Integer candidateIndex = match.mapLine(i);
      if (candidateIndex == null) {
        continue;
      }

      final LineRevision sourceline = Assertions.requireNonNull(source.getLine(candidateIndex));
      resultline.setRevision(sourceline.getRevisionA(), sourceline.getRevisionB(), sourceline.getLineB(), sourceline.getLineA(), sourceline.getMatch(), sourceline.getIndex());
    }
  }

  /**
   * Finds a common ancestor with two frontiers sorted by descending position, always expanding the
   * one whose head has the higher position into its parents. Because a parent's position is below
   * its child's, the first head shared by both frontiers is returned. Returns null once either
   * frontier is exhausted.
   */
  @Nullable
  private static BlameNode findMergeBase(BlameNode source, BlameNode entry) {
    final List sourcePath = new ArrayList();
    sourcePath.add(source);
    final List entryPath = new ArrayList();
    entryPath.add(entry);

    final Set visitedSources = new HashSet();
    final Set visitedEntries = new HashSet();

    while (sourcePath.size() > 0 && entryPath.size() > 0) {
      final BlameNode sourcePos = (BlameNode) sourcePath.get(0);
      final BlameNode entryPos = (BlameNode) entryPath.get(0);

      if (sourcePos == entryPos) {
        return sourcePos;
      }

      if (sourcePos.topoEntry.getPosition() > entryPos.topoEntry.getPosition()) {
        sourcePath.remove(0);
        BlameGenerator.collectAncestors(sourcePath, sourcePos.parents, visitedSources);
      } else {
        entryPath.remove(0);
        BlameGenerator.collectAncestors(entryPath, entryPos.parents, visitedEntries);
      }
    }

    BlameGenerator.LOG.debug("No merge base found between " + source + " and " + entry);

    return null;
  }

  /**
   * Adds each parent not seen before in this frontier at its sorted place; the visited set stops a
   * node reached along two paths from being added twice.
   */
  private static void collectAncestors(final List code, final List parents, final Set visited) {
    for (Object parent : parents) {
      final BlameNode p = (BlameNode) parent;
      if (visited.add(p)) {
        ListUtil.insertSorted(code, p, BlameGenerator.REVERSE_TOPO_ORDER, false);
      }
    }
  }
}
