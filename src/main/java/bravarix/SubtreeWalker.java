/*
 * Follows one or more paths backward from given start commits through their ancestors, recording
 * at each commit how the tracked paths differ from each parent. A worklist ordered by descending
 * generation pops one commit at a time, compares every tracked path level by level against each
 * parent's tree, and carries the entries (or their old paths after a rename) into the parent
 * nodes. The ParentSelection mode then picks which parents are queued next. Nodes come from one
 * cache for the whole walk and gain entries in place. Each visited commit is handed to the
 * callback, which can stop the walk.
 */
package bravarix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubtreeWalker {
    private static final Logger log = LoggerFactory.getLogger("smartgit.log.subtree");

    /**
     * Puts "/" between segments, e.g. ["src","app","Main.java"] gives "src/app/Main.java"; a
     * separator is only added once the builder already holds text.
     */
    public static RepoPath joinPath(String[] parts) {
        final StringBuilder sb = new StringBuilder();

        for (String part : parts) {
            if (sb.length() > 0)
                sb.append("/");

            sb.append(part);
        }

        return RepoPath.of(sb.toString());
    }

    private final ParentSelection mode;
    /**
     * Produces the node for a commit id; the result is cast to CommitNode3, so it must be of that
     * type.
     */
    private final NodeResolver resolver;
    /**
     * When false no RenameDetector2 is built and both rename lookups return null at once.
     */
    private final boolean detectRenames;
    /**
     * When true, an added path with no rename found by id is not carried to the parent directly
     * but handed to trackRename for a search along first parents.
     */
    private final boolean keepEmpty;
    /**
     * Number of extra first-parent steps trackRename may take; 0 turns that search off.
     */
    private final int maxDepth;
    /**
     * When true, a path missing here but present in a parent is looked up as a rename source, and
     * its new path is collected into the result.
     */
    private final boolean trackDeletions;

    public SubtreeWalker(ParentSelection mode, NodeResolver resolver, boolean detectRenames, boolean keepEmpty, int maxDepth, boolean trackDeletions) {
        this.mode = mode;
        this.resolver = resolver;
        this.detectRenames = detectRenames;
        this.keepEmpty = keepEmpty;
        this.maxDepth = maxDepth;
        this.trackDeletions = trackDeletions;
    }

    /**
     * Each start pairs a commit id (key) with a path (target); ids the source does not know are
     * logged and skipped. The loop ends when the worklist is empty or the callback returns false,
     * and cancellation is checked once per commit.
     */
    public SubtreeWalkResult walkSubtrees(@NotNull final Repository2 repo, @NotNull final CommitSource source, @NotNull final Collection starts,
                                  @NotNull final VisitCallback callback, @NotNull final CancellationCheck cancel) throws CommandException {
        // Counts rename-detector queries, not renames found: both lookup helpers increment it
        // before asking.
        final OffsetCounter renameCount = new OffsetCounter(0);
        // Joined new paths of deletions that turned out to be renames, filled only when
        // trackDeletions is on.
        final Set detected = new HashSet<>();
        final OffsetCounter visitCount = new OffsetCounter(0);

        // initialize rename detector
        final RenameDetector2 renameDetector = detectRenames ? RenameDetector2.create(repo) : null;
        final TreeParserFactory searchable = (files, id) -> FilteringTreeParser.create(null, files, id, repo);

        // initialize commit data cache
        final Set usedStarts = new HashSet<>();
        final Function<CommitNode2, CommitNode3> loader = node -> (CommitNode3) resolver.resolve(node.getId());
        // Entries are added to cached nodes in place, and a parent's entries are read back through
        // this cache when that parent is popped.
        final ObjectCache cache = new ObjectCache(loader);
        cache.contains(source.getCounters());

        // initialize worklist
        final TreeSet<CommitNode2> worklist = new TreeSet<>((left, right) -> {
            // sort in descending order by generation count
            int order = -Integer.compare(left.getGeneration(), right.getGeneration());
            if (order != 0)
                return order;
            else if (left == right) return order;

            // Equal generations fall back to index. The assertion requires distinct nodes to
            // differ here, because TreeSet treats a 0 result as a duplicate and would drop one of
            // them. The same node gives 0 above, so re-adding a queued node does nothing.
            final int byIndex = Integer.compare(left.getIndex(), right.getIndex());
            Assertions.assertTrue(byIndex != 0);
            return byIndex;
        });
        // Every element of starts is cast to KeyedValue.
        for (final KeyedValue entry : (Collection<KeyedValue>) starts) {
            final GitOid id = entry.getKey();

            final CommitNode2 commitNode = source.findNode(id);
            if (commitNode == null) {
                log.debug("Node '" + id + "' not found.");
                continue;
            }

            usedStarts.add(id);
            // The start's commit is parsed now, so its tree can be read when the node is popped.
            final CommitNode3 subtree = (CommitNode3) cache.getOrLoad(commitNode, loader);
            loadTree(subtree, repo);

            // addEntry ignores a path the node already holds, so repeated starts on one commit and
            // path give one entry, and the TreeSet keeps one queued node.
            addEntry(subtree, new PathEntry(entry.getTarget().getSegments()));
            worklist.add(commitNode);
        }

        // process until no more commits are left
        final ObjectSource index = source.getIndex();
        while (worklist.size() > 0) {
            cancel.checkCancelled();

            // select node from worklist
            final CommitNode2 node = worklist.pollFirst();

            // count every visited commit
            visitCount.increment();

            // determine node's subtree information
            final CommitNode3 subtree = (CommitNode3) cache.getOrLoad(Assertions.assertNotNull(node), loader);
            // A node is only queued after it has an entry, either from a start or through
            // addSubtree, which skips parents with none.
            Assertions.assertTrue(subtree.entries.length > 0);

            // determine whether each entry's path is fully present in the commit
            for (PathEntry entry : subtree.entries) {
                // A flag already set by a child's comparison is kept; only new entries are
                // computed here.
                if (entry.deleted != null)
                    continue;

                // The flag takes allPresent's result, which is true only when every level of the
                // path has a non-zero id in this commit's tree.
                entry.deleted = allPresent(entry, repo, subtree, searchable);
            }

            final List list = new ArrayList<>();
            final int numFiles = index.getSize(node);
            // changes[i] holds the highest-ranked difference over all entries against parent i;
            // null means none of them differ.
            final ChangeType2[] changes = new ChangeType2[numFiles];

            // get entries from parents
            final CommitNode3[] parents = new CommitNode3[numFiles];
            index.read(node, (inner, parentIndex, originalId) -> {
                try {
                    // The parent is parsed here, before its tree is read and before addSubtree can
                    // queue it.
                    final CommitNode3 parent = (CommitNode3) cache.getOrLoad(inner, loader);
                    parents[parentIndex] = parent;
                    loadTree(parent, repo);

                    for (PathEntry entry : subtree.entries) {
                        // The parent's entry for the same path is reused when it exists, so flags
                        // from several children meet in one entry.
                        PathEntry next = findEntry(parent, entry.path);
                        if (next == null)
                            next = new PathEntry(entry.path);

                        final TreePathLookup first = new TreePathLookup(entry, repo, subtree.commit.getTree(), searchable);
                        final TreePathLookup second = new TreePathLookup(next, repo, parent.commit.getTree(), searchable);
                        // The current commit is the first side and the parent the second: ADDITION
                        // means present here but absent in the parent, DELETION the reverse, null
                        // no difference.
                        final ChangeType2 type = compareAt(first, second, 0);
                        // e.g. one entry giving CHANGE and a later one DELETION leaves DELETION
                        // for this parent.
                        changes[parentIndex] = laterChange(type, changes[parentIndex]);

                        if (type == ChangeType2.ADDITION) {
                            // check for a rename, unless this is a secondary parent while the first parent is unchanged
                            final String[] oldPath = parentIndex != 0 && changes[0] == null
                                    ? null : findRenameByIds(entry, subtree.commit.getTree(), parent.commit.getTree(), renameDetector, renameCount);
                            // A found old path makes the parent track that path instead. Without
                            // one, keepEmpty chooses between carrying the same path to the parent
                            // and the deeper search below. The changes[0] test reads whatever
                            // value parent 0 has produced so far.
                            if (oldPath != null)
                                next = new PathEntry(oldPath);
                            else if (keepEmpty)
                                next = null;
                        } else if (type == ChangeType2.DELETION) {
                            // The path exists in the parent but not here, so the parent's entry is
                            // flagged.
                            next.deleted = true;

                            // Only queried when this commit's entry is not flagged; a found new
                            // path goes into detected, while the walk goes on with the parent's
                            // path.
                            if (trackDeletions && !(entry.deleted != null && entry.deleted)) {
                                final String[] newPath = findRenameByCommits(next, subtree, parent, renameDetector, renameCount);
                                if (newPath != null)
                                    detected.add(joinPath(newPath));
                            }
                        } else {
                            // For CHANGE or no difference the parent's flag defaults to false,
                            // then takes in this entry's flag, which the loop above has already
                            // set.
                            if (next.deleted == null)
                                next.deleted = false;

                            next.deleted = next.deleted || entry.deleted;
                        }

                        if (next != null) {
                            addEntry(parent, next);
                        } else {
                            // if we couldn't find a rename by id we may have a rename with modification
                            final List renames = trackRename(subtree, entry, renameDetector, repo, maxDepth, renameCount, searchable);
                            // Each pair gives an entry to an ancestor on the first-parent chain;
                            // the last pair's entry becomes this entry's parent link. Those
                            // ancestors gain entries but are not queued here.
                            if (renames != null) {
                                for (IndexPair rename : (List<IndexPair>) renames) {
                                    addEntry((CommitNode3) cache.getOrLoad(Assertions.assertNotNull(source.findNode((GitOid) rename.first)), loader), (PathEntry) rename.second);
                                }

                                next = (PathEntry) ((IndexPair) renames.get(renames.size() - 1)).second;
                            } else {
                                next = null;
                            }
                        }

                        // On parent 0 the link must still be unset; later parents only fill it if
                        // earlier ones left it null, so the first non-null entry wins.
                        Assertions.assertTrue(entry.parent == null || parentIndex > 0);
                        if (entry.parent == null)
                            entry.parent = next;
                    }
                    return true;
                } catch (IOException e) {
                    throw new DetectionException(e);
                }
            });

            // check if any entry is marked as deleted
            boolean deleted = false;
            // True if any entry is flagged; every flag is non-null by now, so unboxing cannot meet
            // null.
            for (PathEntry entry : subtree.entries)
                deleted |= entry.deleted;

            // check if entries have no primary parent; including renames
            boolean hidden = true;
            // hidden stays true only when no entry got a parent link from any parent; the callback
            // then receives an empty parent list.
            for (PathEntry entry : subtree.entries)
                hidden &= entry.parent == null;

            boolean isolatedChanges = false;
            // With one parent, or in primary-only mode, only parent 0 is followed; a root commit
            // falls back to the deleted flag.
            if (parents.length == 1 || mode == ParentSelection.PRIMARY_PARENT_ONLY) {
                // add directly connected first parent
                if (parents.length >= 1) {
                    addSubtree(worklist, parents, 0, list, source);
                    isolatedChanges |= changes[0] != null;
                } else isolatedChanges = deleted;
            } else if (parents.length > 1) {
                // find the single non-changed secondary parent for isolated changes
                CommitNode3 nonChanged = null;
                int nonChangedIndex = -1;
                // e.g. changes [CHANGE, null, CHANGE] picks parent 1; [CHANGE, null, null] finds
                // two unchanged parents, clears the choice and stops.
                for (int i = 1, length1 = parents.length; i < length1; ++i) {
                    if (changes[i] != null)
                        continue;

                    if (nonChanged == null) {
                        nonChanged = parents[i];
                        nonChangedIndex = i;
                        continue;
                    }

                    nonChanged = null;
                    nonChangedIndex = -1;
                    break;
                }

                // ALL_PARENTS queues every parent that holds entries.
                if (mode == ParentSelection.ALL_PARENTS) {
                    for (int i = 0, length1 = parents.length; i < length1; ++i)
                        addSubtree(worklist, parents, i, list, source);

                    isolatedChanges |= changes.length > 0 && changes[0] != null;
                } else if (changes[0] == null) {
                    // if the primary parent is unchanged, always add upward-path
                    addSubtree(worklist, parents, 0, list, source);
                } else if (nonChanged != null) {
                    // In UNCHANGED_AND_PRIMARY_PARENT, or the _EXCEPTION variant when the
                    // first-parent difference is not an addition, parent 0 is followed too and the
                    // commit is flagged.
                    if (mode == ParentSelection.UNCHANGED_AND_PRIMARY_PARENT
                            || mode == ParentSelection.UNCHANGED_AND_PRIMARY_PARENT_EXCEPTION && changes[0] != ChangeType2.ADDITION) {
                        addSubtree(worklist, parents, 0, list, source);

                        isolatedChanges = true;
                    }

                    // Compared by identity so the same node is not listed twice, which would fail
                    // the list assertion below.
                    if (parents[0] != nonChanged)
                        addSubtree(worklist, parents, nonChangedIndex, list, source);
                } else {
                    // otherwise there is no single unchanged secondary parent; add all parents
                    isolatedChanges = true;
                    for (int i = 0, length1 = parents.length; i < length1; ++i)
                        addSubtree(worklist, parents, i, list, source);
                }
            }

            // build diff entry list for callback
            int numSelection = 0;
            // Counts entries flagged on themselves or on their parent link.
            for (PathEntry entry : subtree.entries) {
                if (hasChange(entry))
                    ++numSelection;
            }
            // With no flagged entry all entries are reported: e.g. 3 entries with 1 flagged give
            // an array of 1, with none flagged an array of 3.
            if (numSelection == 0) numSelection = subtree.entries.length;
            final boolean matchss = numSelection == subtree.entries.length;

            final RenameCandidate[] entries = new RenameCandidate[numSelection];
            for (int i = 0, index2 = 0, length1 = subtree.entries.length; i < length1; ++i) {
                final PathEntry entry = subtree.entries[i];

                // Unflagged entries are skipped unless every entry is being reported.
                if (!hasChange(entry) && !matchss) continue;

                final String[] path = entry.path;
                final int length2 = path.length;

                final PathEntry inner = entry.parent;
                final RepoPath ent = inner != null ? joinPath(inner.path) : null;

                // ids and modes are indexed by path level, so the last index is the path's own
                // object, e.g. path a/b/c uses index 2; a null id or mode leaves that field null.
                final ObjectId entryId = entry.ids[length2 - 1];
                final GitOid candidate = entryId != null ? IdConverter.toSha(entryId) : null;

                final FileMode mode = entry.modes[length2 - 1];
                final FileType type = mode != null ? FileType.fromFileMode(mode) : null;

                entries[index2++] = new RenameCandidate(joinPath(path), ent, candidate, type);
            }

            // Each parent node may appear in the list at most once.
            Assertions.assertTrue(new HashSet(list).size() == list.size());
            final List ref = hidden ? Collections.emptyList() : list;
            // Nothing to follow while some entry is flagged also counts as an isolated change.
            if (ref.size() == 0 && deleted)
                isolatedChanges = true;

            // emit current entry
            if (!callback.accept(subtree, entries, ref, isolatedChanges))
                break;
        }

        // RootCounts gets 0 and the visit count.
        return new SubtreeWalkResult(visitCount.getValue(), renameCount.getValue(), detected, new RootCounts(0, visitCount.getValue()));
    }

    /**
     * A parent without entries is neither queued nor listed; otherwise its node is queued (the
     * TreeSet ignores one already present) and the parent is appended to the list passed to the
     * callback.
     */
    private void addSubtree(Set worklist, CommitNode3[] parents, int index, List list, @NotNull CommitSource source) throws CommandException {
        final CommitNode3 subtree = parents[index];

        if (subtree.entries.length == 0)
            return;

        worklist.add(Assertions.assertNotNull(source.findNode(subtree.nodeId)));
        list.add(subtree);
    }

    /**
     * The commit is parsed only once per node and kept for later tree reads; an IOException is
     * rethrown as DetectionException.
     */
    private static void loadTree(CommitNode3 subtree, Repository2 repo) throws DetectionException {
        try {
            if (subtree.commit == null)
                subtree.commit = repo.parseCommit(IdConverter.toObjectId(subtree.nodeId));
        } catch (IOException e) {
            throw new DetectionException(e);
        }
    }

    /**
     * True when the entry's own flag is true or its parent link's flag is true; a null flag counts
     * as false.
     */
    private static boolean hasChange(PathEntry entry) {
        final PathEntry parent = entry.parent;
        return entry.deleted != null && entry.deleted
                || parent != null && parent.deleted != null && parent.deleted;
    }

    /**
     * The first entry for a path wins; otherwise the array is copied into one a slot longer,
     * keeping order, with the new entry last.
     */
    private static void addEntry(CommitNode3 subtree, PathEntry next) {
        if (findEntry(subtree, next.path) != null)
            return;

        final PathEntry[] inner = subtree.entries;
        subtree.entries = new PathEntry[inner.length + 1];
        System.arraycopy(inner, 0, subtree.entries, 0, inner.length);
        subtree.entries[subtree.entries.length - 1] = next;
    }

    @Nullable
    private static PathEntry findEntry(CommitNode3 tree, String[] parent) {
        for (PathEntry candidate : tree.entries) {
            if (!Arrays.equals(candidate.path, parent))
                continue;

            return candidate;
        }

        return null;
    }

    /**
     * Returns false at the first level whose id is the ObjectId.zeroId() instance, and true when
     * no level is.
     */
    private static boolean allPresent(PathEntry entry, Repository2 repo, CommitNode3 subtree, TreeParserFactory searchable) throws DetectionException {
        try {
            final TreePathLookup acc = new TreePathLookup(entry, repo, subtree.commit.getTree(), searchable);
            for (int i = 0; i < acc.levels.length; ++i) {
                if (ObjectId.zeroId() == acc.getId(i))
                    return false;
            }

            return true;
        } catch (IOException e) {
            throw new DetectionException(e);
        }
    }

    @NotNull
    private static String readName(CanonicalTreeParser inner) {
        // getName writes the name starting at the given offset, so the buffer needs off + len
        // bytes; only the last len bytes are decoded as UTF-8.
        final int off = inner.getNameOffset();
        final int len = inner.getNameLength();
        final byte[] bytes = new byte[off + len];
        inner.getName(bytes, off);
        return new String(bytes, off, len, StandardCharsets.UTF_8);
    }

    /**
     * Walks the first-parent chain from this commit to find where the path last existed. Each step
     * adds an (ancestor id, entry) pair; the list is returned once the path is found in an
     * ancestor or a rename by id turns up. Null is returned when maxDepth is 0, when a root commit
     * is reached, or when the steps run out.
     */
    @Nullable
    private static List trackRename(@NotNull CommitNode3 subtree, @NotNull PathEntry entry, @Nullable RenameDetector2 detector,
                                    @NotNull Repository2 repo, int maxDepth, @NotNull OffsetCounter renameCount, @NotNull TreeParserFactory searchable) throws IOException {
        if (maxDepth == 0)
            return null;

        final List list = new ArrayList<>();
        GitOid id = subtree.getNodeId();
        // i runs from 0 to maxDepth inclusive, so maxDepth 2 checks up to three ancestors.
        for (int i = 0; i <= maxDepth; ++i) {
            final CommitInfo inner = repo.getCommitInfo(id);
            if (inner.getParentCount() == 0)
                return null;

            id = (GitOid) inner.getParents().get(0);
            final PathEntry copy = new PathEntry(entry.path);

            final CommitInfo outer = repo.getCommitInfo(id);
            // Each ancestor's tree is compared with this commit's tree, not with the previous
            // step's tree.
            final ChangeType2 type = compareAt(new TreePathLookup(entry, repo, subtree.commit.getTree(), searchable), new TreePathLookup(copy, repo, IdConverter.toObjectId(outer.getTreeId()), searchable), 0);
            if (type == ChangeType2.ADDITION) {
                // the path was added in the parent, so look for a rename there
                final String[] path = findRenameByIds(entry, subtree.commit.getTree(), IdConverter.toObjectId(outer.getTreeId()), detector, renameCount);
                if (path != null) {
                    list.add(new IndexPair(id, new PathEntry(path)));
                    return list;
                } else {
                    // No rename here, so the search goes one ancestor further with the unchanged
                    // path.
                    list.add(new IndexPair(id, copy));
                }
            } else {
                // Any other result ends the search at this ancestor with the same path.
                list.add(new IndexPair(id, copy));
                return list;
            }
        }

        // Running out of steps discards the pairs collected so far.
        return null;
    }

    /**
     * Compares two lookups one path level at a time from depth, going deeper only while both sides
     * still have levels left. Matching id and mode copy the first side's state into the second for
     * that depth and report no difference. At the last level of either side, a zero id on the
     * second side means ADDITION, a zero id on the first means DELETION, and anything else CHANGE.
     * Example: for a/b/c, if a and b differ as trees and c is missing in the second, the result is
     * ADDITION.
     */
    @Nullable
    private static ChangeType2 compareAt(@NotNull TreePathLookup first, @NotNull TreePathLookup second, int depth) {
        Assertions.assertTrue(depth < first.levels.length && depth < second.levels.length);

        final ObjectId firstId = first.getId(depth);
        final ObjectId secondId = second.getId(depth);

        if (Objects.equals(firstId, secondId) && Objects.equals(first.getMode(depth), second.getMode(depth))) {
            second.copyFrom(first, depth);
            return null;
        } else if (depth != first.levels.length - 1 && depth != second.levels.length - 1) {
            final boolean firstSub = firstId != ObjectId.zeroId() && Assertions.assertNotNull(first).getMode(depth) == FileMode.TREE;
            final boolean secondSub = secondId != ObjectId.zeroId() && Assertions.assertNotNull(second).getMode(depth) == FileMode.TREE;
            // Neither side holds a tree at this level, so no deeper level can exist and the result
            // is no difference.
            if (!firstSub && !secondSub)
                return null;

            return compareAt(first, second, depth + 1);
        } else if (ObjectId.zeroId() == secondId) {
            return ChangeType2.ADDITION;
        } else if (ObjectId.zeroId() == firstId) {
            return ChangeType2.DELETION;
        } else {
            return ChangeType2.CHANGE;
        }
    }

    /**
     * Looks for the old path that this commit's file came from, asking the detector with the
     * parent tree first. Only regular files, executables and symlinks are queried; no detector or
     * no match gives null.
     */
    @Nullable
    private static String[] findRenameByIds(@NotNull PathEntry entry, @NotNull ObjectId firstTree, @NotNull ObjectId secondTree,
                                            @Nullable RenameDetector2 detector, @NotNull OffsetCounter renameCount) {
        if (detector == null)
            return null;

        final FileMode mode = entry.modes[entry.modes.length - 1];
        if (!isFileEntry(mode))
            return null;

        renameCount.increment();
        final CopyRenamePair pair = detector.findRenameTarget(secondTree, firstTree, joinPath(entry.path));
        if (pair == null)
            return null;

        final RepoPath repoPath = pair.getSource();
        return repoPath.getSegments();
    }

    /**
     * Looks for the new path of a file that exists in the parent but not here, and returns the
     * detector's destination segments. The same file-mode filter and counting as findRenameByIds
     * apply.
     */
    @Nullable
    private static String[] findRenameByCommits(@NotNull PathEntry entry, @NotNull CommitNode3 subtree, @NotNull CommitNode3 parent,
                                                @Nullable RenameDetector2 detector, @NotNull OffsetCounter renameCount) {
        if (detector == null)
            return null;

        final FileMode mode = entry.modes[entry.modes.length - 1];
        if (!isFileEntry(mode))
            return null;

        renameCount.increment();
        final CopyRenamePair pair = detector.findRenameSource(parent.commit.getTree(), subtree.commit.getTree(), joinPath(entry.path));
        if (pair == null)
            return null;

        final RepoPath repoPath = pair.getDestination();
        return repoPath.getSegments();
    }

    /**
     * Keeps the higher-ranked value, and the first one on a tie: e.g. (CHANGE, DELETION) gives
     * DELETION and (null, null) gives null.
     */
    @Nullable
    private static ChangeType2 laterChange(@Nullable ChangeType2 first, @Nullable ChangeType2 second) {
        return changeRank(first) >= changeRank(second) ? first : second;
    }

    /**
     * Ranks null 0, CHANGE 1, ADDITION 2, DELETION 3.
     */
    private static int changeRank(@Nullable ChangeType2 type) {
        if (type == null) return 0;
        else {
            switch (type) {
                case CHANGE:
                    return 1;
                case ADDITION:
                    return 2;
                case DELETION:
                    return 3;
                default:
                    throw new ObjectMissingException();
            }
        }
    }

    /**
     * Directories, other modes and null give false.
     */
    private static boolean isFileEntry(@Nullable FileMode mode) {
        return mode == FileMode.REGULAR_FILE || mode == FileMode.EXECUTABLE_FILE || mode == FileMode.SYMLINK;
    }
}
