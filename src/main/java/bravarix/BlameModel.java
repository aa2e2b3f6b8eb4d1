/*
 * Builds blame data for one commit key from Git history. loadBlame indexes the refs by commit,
 * refreshes the node cache, then walks commits from the key. During the walk a BlameCollector
 * turns each commit into a TreeItem2 linked to its parents, while two DiffWalker filters, with
 * default and alternate mapping options, gather ref groups. buildHistory separately turns a
 * FileResult into list items and RowEntry rows, merging a single-ref group into one entry when
 * collapsing is on. sortHistories orders the collected items lazily, once, under two monitors.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlameModel {

    /**
     * One shared sentinel, added last to the items and as a row when more results exist.
     */
    public static final BlameItem moreItem = new MoreItem();
    /**
     * Every call that finds no entries and no extra refs returns this same instance.
     */
    private static final IndexPair emptyResult = new IndexPair(Collections.emptyList(), Collections.emptyList());

    private static final String startingRefFormat = new StartingRefFormatDesc().getValue();
    /**
     * Evaluated once when the class loads. The property text is compared with each mode's text,
     * and a value that matches none of "none", "short" or "full" falls back to FULL.
     */
    private static final RefStartingMode startingRefMode = Arrays.stream(RefStartingMode.values()).filter(entry -> entry.text.equals(startingRefFormat)).findFirst().orElse(RefStartingMode.FULL);

    /**
     * Items are added in this order: group entries, then kept extra refs as HeadRef, then the more
     * item. In the model, the more row comes before the head rows, because the rows classified by
     * RefClassifier are appended last.
     */
    public static IndexPair buildHistory(@NotNull GitOid key, @NotNull FileResult result, @NotNull BranchTracking refs, @Nullable Map<CommitRef, TagInfo> signatures, boolean collapse) {
        List<GroupEntry> entries = result.getEntries();
        List<CommitRef> extra = result.getExtra();
        if(entries.isEmpty() && extra.isEmpty()) {
            return emptyResult;
        }

        // Raw type because the list mixes BlameEntry, HeadRef and the more sentinel.
        List items = new ArrayList<>();
        List<RowEntry> model = new ArrayList<>();

        boolean more = false;
        for(GroupEntry entry : entries) {
            // As addLines is written, it returns false, so the more row depends on
            // result.hasMore().
            more |= addLines(key, entry, items, model, result, signatures, collapse);
        }

        List<HeadRef> currentHeads = new ArrayList<>();
        CommitRef currentRef = refs.getDefaultRef();
        for(CommitRef ref : extra) {
            boolean current = Objects.equals(ref, currentRef);
            // HEAD is kept only when it is the default ref, while every other extra ref is kept.
            // For example, extras [HEAD, main] with default main keep only main, marked current.
            if(current || !ref.equals(CommitRef.HEAD)) {
                // The ref is marked head when it resolves to the blamed key.
                boolean head = Objects.equals(key, result.find(ref));
                HeadRef headRef = new HeadRef(ref, key, current, CommitRef.isMeta(ref), head, getSignStatus(ref, signatures), null, null, null);
                items.add(headRef);
                currentHeads.add(headRef);
            }
        }
        if(result.hasMore() || more) {
            items.add(moreItem);
            model.add(new RowEntry(moreItem, moreItem.getText(), true));
        }

        List<RowEntry> headRows = RefClassifier.classifyRefs(currentHeads, refs);
        model.addAll(headRows);

        return new IndexPair(new ArrayList<>(items), model);
    }

    /**
     * Refs are read and indexed by commit before the cache roots are updated, because
     * populateCache uses that index's labels. The walk fills commitHistories and roots through the
     * collector. Each store receives its filter's result only inside the query callback, after the
     * walk.
     */
    public static BlameData2 loadBlame(NodeCache cache, GitOid key, BlameMapper mapper, final Map refHistory, @Nullable Map<CommitRef, TagInfo> signatures, @NotNull ManagedRepository repository) throws CommandException {
        final Map<GitOid, TreeItem2> commitHistories = new HashMap<>();
        RepositoryHandle handle = repository.getRepository();
        ReachabilityIndex refIndex = RefSnapshot.indexByCommit(RefSnapshot.readRefs(handle.getRepository(), true));
        populateCache(cache, handle, refIndex);
        BranchTracking refs = BranchTrackingReader.readBranchTracking(handle.getRepository());

        List<TreeItem2> roots = new ArrayList<>();
        NodeTask task = NodeTask.forRepository(handle.getRepository());
        ResultCallback2<RefGroupIndex> leftStore = new ResultCallback2<>();
        ResultCallback2<RefGroupIndex> rightStore = new ResultCallback2<>();
        TagGroupingConfig lookup = TagGroupingConfig.load(handle.getRepository());
        (new RefWalker(cache, task)).query((snapshot) -> {
            DiffWalker leftFilter = RefMapperFactory.create(refHistory.keySet(), refIndex, lookup, MappingOptions.DEFAULT);
            DiffWalker rightFilter = createFilter(refHistory, refIndex, lookup);
            snapshot.walk(Collections.singleton(key), new BlameCollector(refHistory, commitHistories, mapper, roots, refIndex, refs, signatures, leftFilter, rightFilter));
            leftStore.accept(leftFilter.build());
            rightStore.accept(rightFilter.build());
        });
        // The first commit the collector processes becomes roots[0]. Linking happens only when the
        // walk visited at least one commit.
        if(roots.size() > 0) {
            TreeItem2.link(roots.get(0));
        }
        BlameModel history = new BlameModel(commitHistories, roots);
        return new BlameData2(history, leftStore.get(), rightStore.get(), lookup, refs);
    }

    /**
     * Serializes the whole sort in sortHistories. The object's own monitor guards only sortedRows,
     * so getSortedRows does not wait for a running sort.
     */
    private final Object lock = new Object();
    private final Map<GitOid, TreeItem2> commitHistories;
    private final List<TreeItem2> rows;
    /**
     * Stays null until sortHistories finishes; after that it is an unmodifiable list.
     */
    private List sortedRows;

    private BlameModel(Map<GitOid, TreeItem2> commitHistories, List<TreeItem2> rows) {
        this.commitHistories = commitHistories;
        this.rows = rows;
    }

    public List<TreeItem2> getRows() {
        return Collections.unmodifiableList(rows);
    }

    /**
     * Returns null if sortHistories has not completed yet.
     */
    public synchronized List getSortedRows() {
        return sortedRows;
    }

    /**
     * The early return makes any later call a no-op. The sort itself runs under lock but outside
     * this object's monitor, so readers see null until it finishes. Items are ordered by the walk
     * order the collector assigned, and each is initialized with initCache before ListProcessor
     * runs. Publishing the list and laying out lanes both happen under this object's monitor.
     */
    public void sortHistories() {
        synchronized (lock) {
            synchronized (this) {
                if(sortedRows != null) {
                    return;
                }
            }

            List<TreeItem2> ordered = CollectionUtil.sorted(commitHistories.values(), Comparator.comparingLong(TreeItem2::getOrder));
            for(RefNode node : ordered) {
                node.initCache();
            }
            List sorted = ListProcessor.process(ordered, OrderingRule.create(), GroupingRule.create(), Collections.emptySet());
            synchronized (this) {
                sortedRows = Collections.unmodifiableList(sorted);
                new LaneLayout(new NodeAdapter(Collections.emptySet())).layout(sorted);
            }
        }
    }

    private static boolean addLines(@NotNull GitOid key, @NotNull GroupEntry entry, @NotNull List<BlameItem> items, @NotNull List<RowEntry> model, @NotNull FileResult result, @Nullable Map<CommitRef, TagInfo> signatures, boolean collapse) {
        final GroupPattern pattern = result.getSummary().getGroup(entry.getIndex());
        List<CommitRef> refs = entry.getRefs();
        // Collapsing applies only when the group has exactly one ref, the caller asks for it, and
        // the mode is not NONE. In that case the group's history must be non-null, and its first
        // element is the starting ref.
        if(refs.size() == 1 && collapse && startingRefMode != RefStartingMode.NONE) {
            List<CommitRef> history = Assertions.checkNotNull(entry.getHistory());
            CommitRef member = refs.get(0);
            CommitRef starting = history.get(0);
            SignatureStatus signature = getSignStatus(member, signatures);
            // The signature starts from the member's status and can only weaken. A signed result
            // drops to the first non-signed status seen, and a plain result drops to null when a
            // non-tag ref appears. For example, a signed member with history [signed tag, plain
            // tag] yields plain.
            for(CommitRef ref : history) {
                SignatureStatus status = getSignStatus(ref, signatures);
                if(signature == SignatureStatus.signed && status != SignatureStatus.signed) {
                    signature = status;
                }
                if(signature == SignatureStatus.plain && status == null) {
                    signature = status;
                }
            }
            boolean head = Objects.equals(key, result.find(member));
            String name = getDisplayName(member, pattern);
            BlameEntry blameEntry;
            // For member name "v2" and starting name "v1", FULL shows "v2 ... v1" and SHORT shows
            // "v2+". When member and starting are the same, the plain name is shown.
            if(!Objects.equals(member, starting)) {
                String historyName = getDisplayName(starting, pattern);
                String display;
                if(startingRefMode == RefStartingMode.FULL) {
                    display = name + " ... " + historyName;
                } else if(startingRefMode == RefStartingMode.SHORT) {
                    display = name + '+';
                } else {
                    // The guard at the top excludes NONE, so none of the three enum values reaches
                    // this branch.
                    throw new ObjectMissingException();
                }
                blameEntry = new BlameEntry(display, member, starting, head, signature);
            } else {
                blameEntry = new BlameEntry(name, member, starting, head, signature);
            }
            items.add(blameEntry);
            model.add(new RowEntry(blameEntry, blameEntry.text, false));
        } else {
            // Without collapsing, each ref gets its own entry with no starting commit.
            for(CommitRef ref : refs) {
                boolean head = Objects.equals(key, result.find(ref));
                SignatureStatus signature = getSignStatus(ref, signatures);
                BlameEntry blameEntry = new BlameEntry(getDisplayName(ref, pattern), ref, null, head, signature);
                items.add(blameEntry);
                model.add(new RowEntry(blameEntry, blameEntry.text, false));
            }
        }
        return false;
    }

    @Nullable
    private static SignatureStatus getSignStatus(@NotNull CommitRef ref, @Nullable Map<CommitRef, TagInfo> signatures) {
        if(!ref.isTag()) {
            return null;
        }
        if(signatures == null) {
            return SignatureStatus.plain;
        }
        return signatures.get(ref) != null && TagInfo.isSigned(signatures.get(ref)) ? SignatureStatus.signed : SignatureStatus.plain;
    }

    @NotNull
    static String getDisplayName(@NotNull CommitRef ref, @NotNull GroupPattern pattern) {
        Matcher matcher = pattern.matcher(ref.getRefName());
        Assertions.check(matcher.matches());
        String name = null;
        try {
            name = matcher.group("name");
        } catch (IllegalArgumentException ignored) {
            // the pattern has no "name" group
        }
        return name != null ? name : ref.getNameWithoutRemote();
    }

    private static DiffWalker createFilter(final Map refHistory, ReachabilityIndex refIndex, TagGroupingConfig lookup) {
        // Identical to the left filter except for MappingOptions.ALTERNATE.
        return RefMapperFactory.create(refHistory.keySet(), refIndex, lookup, MappingOptions.ALTERNATE);
    }

    private static void populateCache(@NotNull NodeCache cache, RepositoryHandle handle, ReachabilityIndex refIndex) throws CommandException {
        Repository2 repo = handle.getRepository();
        // The cache roots are reset to the labels of the freshly read ref index. The repository is
        // supplied through a lambda, and progress is not reported.
        cache.updateRoots(refIndex.getLabels(), () -> repo, ProgressListener.NO_OP);
    }

    /**
     * Called once per walked commit. It builds the TreeItem2 graph in commitHistories and forwards
     * each commit with its parents to both filters.
     */
    private static final class BlameCollector implements NodeProcessor {
        private final Map<GitOid, TreeItem2> commitHistories;
        private final BlameMapper mapper;
        private final List<TreeItem2> roots;
        private final DiffWalker leftFilter;
        private final DiffWalker rightFilter;
        /**
         * Increments once per processed commit, so it records walk order; sortHistories later
         * sorts by this value.
         */
        private long order;

        BlameCollector(Map refHistory, Map<GitOid, TreeItem2> commitHistories, BlameMapper mapper, List<TreeItem2> roots, ReachabilityIndex refIndex, BranchTracking refs, @Nullable Map<CommitRef, TagInfo> signatures, DiffWalker leftFilter, DiffWalker rightFilter) {
            this.commitHistories = commitHistories;
            this.mapper = mapper;
            this.roots = roots;
            this.leftFilter = leftFilter;
            this.rightFilter = rightFilter;
        }

        @Override
        public boolean process(@NotNull CommitNode2 node, @NotNull ObjectSource objectSource) throws CommandException {
            GitOid id = node.getId();
            TreeItem2 item = getOrCreateEntry(id, commitHistories, mapper);
            // A parent created earlier by getOrCreateEntry gets its order only when the walk
            // processes it.
            item.setOrder(order++);
            // Only the first processed commit becomes a root.
            if(roots.isEmpty()) {
                roots.add(item);
            }
            CommitNode2[] parents = CommitNode2.parentsOf(node);
            for(CommitNode2 parent : parents) {
                item.addParent(getOrCreateEntry(parent.getId(), commitHistories, mapper));
            }
            // Passes each parent id to the visitor with its index in both position arguments. It
            // stops as soon as the visitor returns false.
            HistoryWalker walker = visitor -> {
                for(int i = 0; i < parents.length && visitor.consume(parents[i].getId(), i, i); i++) {
                }
            };
            // The non-short-circuit | makes both filters process every commit. The result is true
            // if either filter returns true.
            return leftFilter.process(id, walker) | rightFilter.process(id, walker);
        }
    }

    /**
     * Keeps one TreeItem2 per id. A parent referenced before its own visit is created here and
     * reused when the walk reaches it.
     */
    private static TreeItem2 getOrCreateEntry(@NotNull GitOid head, Map<GitOid, TreeItem2> map, BlameMapper mapper) {
        TreeItem2 item = map.get(head);
        if(item == null) {
            item = new TreeItem2(head, mapper);
            map.put(head, item);
        }
        return item;
    }

}
