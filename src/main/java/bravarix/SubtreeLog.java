/*
 * Runs subtree log walks against a repository inside Repository2.runOperation, with a
 * DependencyOrderer ordering the entries. findLatest walks only primary parents for one key and
 * returns the commit id of the first ordered entry. runSubtreeLog works through a queue of paths:
 * each pass walks every path gathered so far, and if rename detection reports paths not yet
 * processed, they are queued and the walk repeats. Only the last pass hands its entries to the
 * handler and builds a SubtreeLogResult from the walk summary and a connectivity check over the
 * returned commits.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Running the "core" subtree logs.
 */
public class SubtreeLog {

    private static final Logger LOG = LoggerFactory.getLogger("smartgit.log.core");

    private final QueryExecutor queryExecutor;
    @NotNull
    private final CommitMessageParser2 parser;

    public SubtreeLog(QueryExecutor queryExecutor, @NotNull CommitMessageParser2 parser) {
        this.queryExecutor = queryExecutor;
        this.parser = parser;
    }

    /**
     * Returns the commit id of the first entry the orderer yields for key, or null when the walk
     * yields nothing; key's target must not be the root path.
     */
    @Nullable
    public GitOid findLatest(@NotNull final KeyedValue key, @NotNull Repository2 repository, @NotNull final CancellationCheck cancellationCheck) throws CommandException {
        return (GitOid) Repository2.runOperation(repository, "the core subtree-log operation", null, repository1 -> {
            Assertions.isTrue(!key.getTarget().isRoot());

            // The holder carries the entry out of the query lambda, which cannot assign a local of
            // the enclosing method.
            final ResultCallback2 resultCallback = new ResultCallback2();

            queryExecutor.runQuery(query -> {
                query.setKey(key.getKey());
                try {
                    Set/*<KeyedValue>*/ set = Collections.singleton(key);
                    DependencyOrderer dependencyOrderer = new DependencyOrderer(set, parser, true);
                    // Walks primary parents only, with rename detection off, feeding the same
                    // orderer that is read right after.
                    new SubtreeWalker(ParentSelection.PRIMARY_PARENT_ONLY, dependencyOrderer, false, true, 0, false).walkSubtrees(repository1, query, set, dependencyOrderer, cancellationCheck);
                    List/*<RenameGroup>*/ result = dependencyOrderer.getResult();
                    resultCallback.set(result.size() > 0 ? (RenameGroup) result.get(0) : null);
                } catch (IllegalArgumentException e) {
                    throw new CommandException(e);
                }
            });

            RenameGroup entry = (RenameGroup) resultCallback.get();

            return entry != null ? entry.getCommitId() : null;
        });
    }

    /**
     * Walks from startPath, follows renamed paths when detectRenames is set, passes the last
     * pass's entries to handler in order and returns its summary.
     */
    public SubtreeLogResult runSubtreeLog(@NotNull final Set/*<GitOid>*/ labels, @NotNull final RepoPath startPath, final boolean keepEmpty,
                                          final boolean trackDeletions, final int maxCount, final ParentSelection parentSelection, final boolean detectRenames,
                                          @Nullable Boolean hasUpdate, Repository2 repository,
                                          final LogEntryHandler handler, final CancellationCheck cancellationCheck) throws CommandException {
        return (SubtreeLogResult) Repository2.runOperation(repository, "the core subtree-log operation", hasUpdate, repository1 -> {
            // processed keeps any path from being queued twice; the start path counts as processed
            // from the start.
            Set/*<RepoPath>*/ processed = new HashSet<>();
            List/*<RepoPath>*/ remainingPaths = new LinkedList<>();
            remainingPaths.add(startPath);
            processed.add(startPath);

            // Declared outside the loop, so keys accumulate: each later pass walks the start path
            // plus every renamed path found so far, for every label.
            HashSet/*<KeyedValue>*/ skeys = new HashSet<>();

            boolean movedUp = false;

            // The loop has no exit test; it ends only through the return once a pass leaves the
            // queue empty.
            for (int i = 0; ; ++i) {
                RepoPath path = (RepoPath) remainingPaths.remove(0);

                // The first path is not logged; later passes come from renamed paths.
                if (i != 0) {
                    LOG.info("Running subtree log for " + path);
                }

                final ResultCallback2 resultCallback = new ResultCallback2();

                final Set/*<GitOid>*/ ids = new HashSet<>();
                labels.forEach((Consumer<GitOid>) label -> skeys.add(new KeyedValue(label, path)));

                final List/*<RenameGroup>*/ finalresult = new ArrayList<>();

                queryExecutor.runQuery(query -> {
                    try {
                        DependencyOrderer dependencyOrderer = new DependencyOrderer(skeys, parser, false);

                        // For all parents, nodes are first collected and then replayed into the
                        // orderer, so unselected nodes pass on only their primary parent;
                        // otherwise the walker feeds the orderer directly.
                        if (parentSelection == ParentSelection.ALL_PARENTS) {
                            NodeCollector nodeCollector = new NodeCollector();
                            resultCallback.set(new SubtreeWalker(parentSelection, nodeCollector, keepEmpty, trackDeletions, maxCount, detectRenames).walkSubtrees(repository1, query, skeys, nodeCollector, cancellationCheck));
                            nodeCollector.visit(dependencyOrderer);
                        } else {
                            resultCallback.set(new SubtreeWalker(parentSelection, dependencyOrderer, keepEmpty, trackDeletions, maxCount, detectRenames).walkSubtrees(repository1, query, skeys, dependencyOrderer, cancellationCheck));
                        }

                        finalresult.addAll(dependencyOrderer.getResult());
                    } catch (IllegalArgumentException e) {
                        throw new CommandException(e);
                    }
                });

                // Edges are added in both directions, so the index answers plain connectivity
                // regardless of which commit is the child.
                ReachabilityIndex index = ReachabilityIndex.create();
                for (Iterator it = finalresult.iterator(); it.hasNext(); ) {
                    RenameGroup entry = (RenameGroup) it.next();
                    GitOid id = entry.getCommitId();
                    ids.add(id);
                    for (GitOid parentId : entry.getParentIds()) {
                        index.addEdge(id, parentId);
                        index.addEdge(parentId, id);
                    }
                }

                SubtreeWalkResult summary = (SubtreeWalkResult) resultCallback.get();
                Set/*<RepoPath>*/ remaining = (Set) summary.remaining;
                boolean added = false;
                // Sorting gives a stable queue order independent of the set's iteration order.
                if (detectRenames && remaining.size() >= 1) {
                    for (Iterator it = CollectionUtil.sorted(remaining, PathComparator.SENSITIVE).iterator(); it.hasNext(); ) {
                        RepoPath path2 = (RepoPath) it.next();
                        if (processed.add(path2)) {
                            remainingPaths.add(path2);
                            added = true;
                        }
                    }
                }

                // Adding a path always leaves the queue non-empty, so this branch means another
                // pass follows and this pass's entries are dropped, since finalresult is rebuilt
                // each pass.
                if (added || !remainingPaths.isEmpty()) {
                    movedUp = true;
                    if (i == 0) {
                        LOG.info("Ran subtree log for " + path + ", iterating up now");
                    }
                } else {
                    for (Iterator it = finalresult.iterator(); it.hasNext(); ) {
                        handler.handleLogEntry((RenameGroup) it.next());
                    }

                    // The result's changed flag is true when the returned commits fall into more
                    // than one connected group.
                    boolean unselectedOnly = hasUnreachable(ids, index);
                    // Only paths reported by the walk but never walked are returned; without
                    // rename detection nothing is processed beyond startPath.
                    remaining.removeAll(processed);

                    return new SubtreeLogResult(unselectedOnly, remaining,
                            (Integer) summary.firstCount,
                            ((RootCounts) summary.rootCounts).getProcessedCount(),
                            (Integer) summary.secondCount, movedUp);
                }
            }
        });
    }

    // true if not all ids are connected to the first one
    private static boolean hasUnreachable(Set ids, ReachabilityIndex index) {
        // With no commits there is nothing to be disconnected, so the answer is false.
        if (ids.isEmpty()) return false;

        Set/*<GitOid>*/ set = new HashSet();
        LinkedList/*<GitOid>*/ list = new LinkedList();
        // Any start works because the edges go both ways; traversal may also pass through parent
        // ids that are not in ids.
        list.add(ids.iterator().next());
        while (!list.isEmpty()) {
            GitOid removeFirst = (GitOid) list.removeFirst();
            // Ids may be queued more than once; repeats are skipped here rather than on insertion.
            if (!set.add(removeFirst)) continue;
            Collection/*<GitOid>*/ l = index.neighbors(removeFirst);
            list.addAll(l);
        }

        // Example: ids {A, B, C} with only edges A–B gives visited {A, B}; C is missing, so true.
        return !set.containsAll(ids);
    }
}
