/*
 * Builds a two-tab SWT view over a blame model: a tree of origin candidates grouped by match kind,
 * and a sortable table of the files changed in the origin commit. createControl must run first,
 * because it creates the container and viewers that the other methods use. updateFromModel reads
 * the origin state from the model, rebuilds both viewers only when that state differs from the
 * cached copy, then refreshes the tab titles. Selections in either viewer flow back to the model
 * through selectCandidate, and switching tabs sets the model's origin mode. updateDepth blocks
 * that feedback while the view repopulates itself.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OriginCandidatesView implements ArchiveInfo {
    private static final Logger log = LoggerFactory.getLogger("bravarix.commitfile");

    private final BlameModel2 model;
    private final ColumnStateSource messages;
    private final Preferences preferences;
    private final PropertyValue context;
    private NodeTree candidatesViewer;
    /**
     * Nesting counter that is raised while the viewers are repopulated. Selection callbacks return
     * early while it is above zero, so a selection the view makes itself is not written back into
     * the model.
     */
    private int updateDepth;

    /**
     * This field and the next three hold the model state from the last rebuild, which
     * updateFromModel compares against to skip redundant repopulation.
     */
    private LocationState lastLine;
    @Nullable private KeyedValue lastCommit;
    @Nullable private List lastCandidates;
    @Nullable private List lastFiles;
    private TabHandle candidatesPart;
    /**
     * Null while the files tab is hidden. filesComposite is created once and is attached or
     * disposed as a tab by setFilesVisible.
     */
    @Nullable private TabHandle filesPart;
    private TabContainer viewContainer;
    private Composite filesComposite;
    private FilteredTree filesViewer;

    public OriginCandidatesView(@NotNull BlameModel2 model, @NotNull ColumnStateSource messages,
                                @NotNull Preferences preferences, @NotNull PropertyValue context) {
        this.model = model;
        this.messages = messages;
        this.preferences = preferences;
        this.context = context;
    }

    @Override
    public boolean isDisposed() {
        // Returns false before createControl has run, because the viewer is still null then.
        return candidatesViewer != null && candidatesViewer.isDisposed();
    }

    public Control createControl(Composite parent) {
        viewContainer = TabContainer.create(parent);
        // Tab index 0 is the candidates tab, so selecting it puts the model in candidate mode; any
        // other tab puts it in file mode.
        viewContainer.addChangeListener(source -> model.setOriginMode(viewContainer.getSelectionIndex() == 0 ? OriginMode.candidate : OriginMode.file));

        candidatesPart = viewContainer.addTab("Origin Candidates");

        InlineHelpDialog dialog1 = InlineHelpDialogs.createDialog(candidatesPart.getComposite(), getCandidatesHelp(), "q.inlinehelp.originCandidatesView.visible", preferences, context);

        candidatesViewer = LazyTreeView.create(dialog1.getComposite(), true, new Point(200, 100), new ChildLoader());
        candidatesViewer.setRootVisible(false);
        candidatesViewer.addRunnable(() -> {
            if (updateDepth > 0)
                return;

            selectCandidate();
        });

        TableGridLayout candidatesLayout = TableGridLayout.create(dialog1.getComposite());
        candidatesLayout.addGrowColumn();
        candidatesLayout.addGrowRow();
        candidatesLayout.place(candidatesViewer.getTree(), 0, 0);

        ControlSizes.setMinimumSize(dialog1.getControl().getShell(), new Point(200, 100));

        // The files page is built here, but it only appears as a tab once setFilesVisible attaches
        // it.
        filesComposite = viewContainer.newPageComposite();

        InlineHelpDialog dialog2 = InlineHelpDialogs.createDialog(filesComposite, getFilesHelp(), "q.inlinehelp.originFilessView.visible", preferences, context);

        filesViewer = new FilteredTree(true, dialog2.getComposite());
        filesViewer.addColumn(new CandidateFilter(), true, 600);

        DiffColorScheme2 diffColorScheme = new DiffColorScheme2();
        diffColorScheme.applyLightDefaults();

        filesViewer.addColumn(new CandidateLabelProvider(diffColorScheme), true, 150);
        filesViewer.create();
        LayoutUtil.setPreferredSize(filesViewer.getControl(), new Point(200, 100));
        filesViewer.applySortColumns(new SortColumn[]{
                new SortColumn("File", false)
        });
        // Column state is persisted under the key "originFiles" taken from the messages source.
        filesViewer.addColumnCallback(messages.getState("originFiles"));
        filesViewer.addActionListener(() -> {
            if (updateDepth > 0)
                return;

            selectCandidate();
        });

        TableGridLayout filesLayout = TableGridLayout.create(dialog2.getComposite());
        filesLayout.addGrowColumn();
        filesLayout.addGrowRow();
        filesLayout.place(filesViewer.getControl(), 0, 0);

        ControlSizes.setMinimumSize(dialog2.getControl().getShell(), new Point(200, 100));

        return viewContainer.getControl();
    }

    public void setFilesVisible(boolean visible) {
        // Calling this with the current visibility leaves the tabs unchanged and only retitles
        // them.
        if (visible && filesPart == null) {
            filesPart = viewContainer.attachPage(filesComposite);
        } else if (!visible && filesPart != null) {
            filesPart.dispose();
            filesPart = null;
        }

        updateTitles();
    }

    public void updateFromModel(BlameModel2 model) {
        // Must be called on the UI thread; a disposed view ignores updates.
        UiThread.assertUiThread();

        if (candidatesViewer.isDisposed())
            return;

        LocationState location = model.getOriginLocation();
        KeyedValue commit = model.getOriginCommit();
        List candidates = model.getOriginCandidates();
        List files = model.getOriginCandidateFiles();

        // Location and commit are compared with equals and the lists through Lists.sameContents. A
        // rebuild happens only if one of the four values differs from the cached snapshot.
        if (!(Objects.equals(location, lastLine) && Objects.equals(commit, lastCommit)) || !Lists.sameContents(candidates, lastCandidates) || !Lists.sameContents(files, lastFiles)) {
            log.debug("Updating origin candidates view from model");

            lastLine = location;
            lastCommit = commit;
            lastCandidates = candidates;
            lastFiles = files;

            // The try/finally keeps updateDepth balanced even if population throws; otherwise the
            // selection callbacks would stay suppressed from then on.
            updateDepth++;
            try {
                populateCandidates(model);
                populateFiles(model);
            } finally {
                updateDepth--;
            }

            updateTitles();
        }
    }

    public boolean hasFocus() {
        return candidatesViewer.getTree().isFocusControl() || filesViewer.getTableControl().isFocusControl();
    }

    public void updateTitles() {
        // Skips retitling once the container, or an attached files page, has been disposed.
        if (viewContainer.isDisposed2() || (filesPart != null && filesPart.getComposite().isDisposed()))
            return;

        {
            int hunksProcessed = model.getOriginProgress();

            // A negative progress value means origin detection has finished and the normal titles
            // follow. Zero shows "(in progress)". A positive count, for example 12, passes "12
            // hunks processed" through UrlCodec.encode and wraps the result in parentheses.
            if (hunksProcessed >= 0) {
                String suffix;

                if (hunksProcessed > 0)
                    suffix = " (" + UrlCodec.encode(hunksProcessed + " hunks processed") + ")";
                else
                    suffix = " (in progress)";

                candidatesPart.setTitle("Origin Candidates" + suffix);

                if (filesPart != null)
                    filesPart.setTitle("Files (in progress)");

                return;
            }
        }

        LocationState location = model.getOriginLocation();
        KeyedValue file = location.getCommitId();
        KeyedValue commit = model.getOriginCommit();
        Integer number = location.getLineIndex();

        if (file != null && commit != null)
            candidatesPart.setTitle("Origin Candidates for line " + (number != null ? number + 1 + " " : "") + "of commit " + ShortIds.shortId(commit.getKey()));
        else
            candidatesPart.setTitle("Origin Candidates");

        if (filesPart != null) {
            KeyedValue changesCommit = model.getOriginCommit();

            if (changesCommit != null)
                filesPart.setTitle("Files changed in commit " + ShortIds.shortId(changesCommit.getKey()));
            else
                filesPart.setTitle("Files");
        }
    }


    /**
     * Partitions the candidates by their match. A candidate without a hunk becomes a file entry,
     * deduplicated in a set. Hunk candidates go to in-place, creation or similarity; a later
     * in-place or creation candidate replaces an earlier one, so at most one of each is shown.
     */
    private void populateCandidates(BlameModel2 model) {
        KeyedValue commit = model.getOriginCommit();
        List candidates = model.getOriginCandidates();

        // With no commit or no candidate list, the tree is reset to a root that holds no commit.
        if (commit == null || candidates == null) {
            candidatesViewer.setRoot(CandidateNode.forCommit(null));
            return;
        }

        OriginCandidate selectedCandidate = model.getOriginCandidate();
        OriginCandidate inPlaceCandidate = null;
        OriginCandidate creationCandidate = null;
        List<OriginCandidate> similarityCandidates = new ArrayList<>();
        Set<BlameData> fileCandidates = new HashSet<>();

        for (Object o: candidates) {
            OriginCandidate candidate = (OriginCandidate) o;
            BlameHunk candidateHunk = candidate.getMatch();
            BlameData fileCandidate = candidateHunk == null ? candidate.getFile() : null;

            if (fileCandidate != null)
                fileCandidates.add(fileCandidate);
            else {
                LinesMatchType hunkKind = Assertions.notNull(candidateHunk).getType();

                if (hunkKind == LinesMatchType.IN_PLACE)
                    inPlaceCandidate = candidate;
                else if (hunkKind == LinesMatchType.CREATION)
                    creationCandidate = candidate;
                else {
                    // Any hunk kind other than the three handled here fails this assertion.
                    Assertions.assertTrue(hunkKind == LinesMatchType.SIMILARITY);
                    similarityCandidates.add(candidate);
                }
            }
        }

        // The negated comparison sorts by descending similarity, so a match with similarity 0.9 is
        // listed before one with 0.7.
        similarityCandidates.sort((o1, o2) -> -CompareUtil.compare(Assertions.notNull(o1.getMatch()).getSimilarity(), Assertions.notNull(o2.getMatch()).getSimilarity()));

        GitOid commitKey = commit.getKey();
        CandidateNode similarityKind;
        CandidateNode root = CandidateNode.forCommit(commitKey);
        CandidateNode selectedNode = null;

        // All three kind nodes are created up front, but each is attached to the root only when it
        // gets children, so empty groups never appear. The root's order is in-place, creation,
        // similarity, then the optional message node.
        similarityKind = CandidateNode.forKind(commitKey, LinesMatchType.SIMILARITY);
        CandidateNode originKind = CandidateNode.forKind(commitKey, LinesMatchType.IN_PLACE);
        CandidateNode creationKind = CandidateNode.forKind(commitKey, LinesMatchType.CREATION);

        if (inPlaceCandidate != null) {
            CandidateNode candidateNode = CandidateNode.forCandidate(commitKey, inPlaceCandidate);
            originKind.addChild(candidateNode);
            root.addChild(originKind);

            // Selection is matched by identity, so the model's selected candidate must be the same
            // instance as the one in its candidate list for the selection to be restored.
            if (selectedCandidate == inPlaceCandidate)
                selectedNode = candidateNode;
        }

        if (creationCandidate != null) {
            CandidateNode candidateNode = CandidateNode.forCandidate(commitKey, creationCandidate);
            creationKind.addChild(candidateNode);
            root.addChild(creationKind);

            // A creation candidate is selected only if the in-place candidate did not already
            // match.
            if (selectedNode == null && selectedCandidate == creationCandidate)
                selectedNode = candidateNode;
        }

        if (similarityCandidates.size() > 0 || fileCandidates.size() > 0) {
            for (OriginCandidate similarityCandidate: similarityCandidates) {
                CandidateNode candidateNode = CandidateNode.forCandidate(commitKey, similarityCandidate);
                similarityKind.addChild(candidateNode);

                if (selectedCandidate == similarityCandidate)
                    selectedNode = candidateNode;
            }

            // File candidates come from a HashSet, so they are sorted by relative path to get a
            // stable order after the similarity entries.
            for (BlameData fileCandidate: Lists.sortedCopy(fileCandidates, (o1, o2) -> CompareUtil.compare(o1.getPath().getRelativeString(), o2.getPath().getRelativeString())))
                similarityKind.addChild(CandidateNode.forFile(commitKey, fileCandidate));

            root.addChild(similarityKind);
        }

        {
            RangeMatcher rangeMatcher = model.getOriginRange();

            // A notice node is added only when a range matcher exists and is not a single-line
            // matcher.
            if (rangeMatcher != null && !(rangeMatcher instanceof SingleLineMatcher))
                root.addChild(CandidateNode.forMessage("Similarity detection was only performed for single lines, some results may be omitted (View|Extend Lines to Blocks)"));
        }

        candidatesViewer.setRoot(root);
        // The root and each top-level kind node are expanded, so every candidate is visible
        // without clicking.
        candidatesViewer.expandNode(root, true);

        for (Object node: root.getChildren())
            candidatesViewer.expandNode((CandidateNode) node, true);

        // This runs while updateDepth is still raised, so any selection callback it triggers
        // returns without writing to the model.
        if (selectedNode != null)
            candidatesViewer.setSelectedNode(selectedNode);
    }

    private void populateFiles(BlameModel2 model) {
        List fileChanges = model.getOriginCandidateFiles();

        // A null file list empties the table instead of keeping stale rows.
        if (fileChanges == null) {
            filesViewer.setItems(Collections.emptyList());
            return;
        }

        BlameData selectedFile = model.getOriginCandidateFile();
        filesViewer.setItems(fileChanges);

        // Restores the model's selected file after setItems replaced the rows.
        if (selectedFile != null)
            filesViewer.setSelectedRows(Collections.singleton(selectedFile));
    }

    /**
     * Writes the current selections of both viewers to the model, so a callback from either viewer
     * updates the candidate and the file together. The table selection is cast to BlameData,
     * matching the rows that populateFiles sets.
     */
    private void selectCandidate() {
        model.setOriginCandidate(getSelectedCandidate());
        model.setOriginCandidateFile((BlameData) filesViewer.getSelection());
    }

    @Nullable
    private OriginCandidate getSelectedCandidate() {
        CandidateNode candidateNode = (CandidateNode) candidatesViewer.getSelectedNode();
        // Nodes that carry no candidate, or no selection at all, clear the model's candidate.
        return candidateNode != null ? candidateNode.getCandidate() : null;
    }

    @NotNull
    private static String getCandidatesHelp() {
        return "This view displays all /origin candidates/ for the selected line from the *Blame* view: " +
                "If the selected line has not been modified\\/added in the *Blame* view commit itself, " +
                "the *Appeared here* origin takes you to this commit. Otherwise, the *Changed in-place* " +
                "entry shows the actual change. *Moved* entries denote possible moves. " +
                "The selected origin candidate will be highlighted in the " +
                "*Blame* view as well as the *Origin* view. To inspect changes of the origin candidate in " +
                "greater detail, switch to the *Origins* perspective.";
    }

    @NotNull
    private static String getFilesHelp() {
        return "This view displays all files which have changed as part of the selected *Blame* line's commit. " +
                "The selected file will be compared in the below view.";
    }

    /**
     * The tree is built eagerly in populateCandidates, so loading a node only renders its own
     * label through the renderer, and the tooltip shows the same rendering.
     */
    private static final class ChildLoader implements LazyTreeModel {
        @Nullable
        @Override
        public SelectableItem getSelectedObject() {
            // No object is preselected by the tree model; the selection is set explicitly in
            // populateCandidates.
            return null;
        }

        @Override
        public void loadChildren(@NotNull TreeNode node, @NotNull SubnodeAdder adder, @NotNull CellRenderer2 renderer) {
            ((CandidateNode) node).render(renderer);
        }

        @Override
        public void fillTooltip(@NotNull TreeNode node, @NotNull RichTextBuilder builder) {
            ((CandidateNode) node).render(builder);
        }
    }

    private static final class CandidateFilter extends SortableColumn {
        CandidateFilter() {
            super("File");
        }

        @Override
        protected void renderCell(@NotNull Object value, @NotNull CellRenderer2 renderer) {
            renderer.append(((BlameData) value).getPath().getRelativeString());
        }

        @Override
        public int compare(@NotNull Object left, @NotNull Object right, boolean descending) {
            // Compares the relative paths of the two rows, then passes that result with
            // !descending to CompareUtil, which orients it for the requested sort direction.
            return CompareUtil.compare(CompareUtil.compare(((BlameData) left).getPath().getRelativeString(), ((BlameData) right).getPath().getRelativeString()), !descending);
        }
    }

    private static final class CandidateLabelProvider extends SortableColumn {
        private final DiffColorScheme2 colors;

        CandidateLabelProvider(@NotNull DiffColorScheme2 colors) {
            super("Change");
            this.colors = colors;
        }

        @Override
        protected void renderCell(@NotNull Object value, @NotNull CellRenderer2 renderer) {
            FileChangeType kind = ((BlameData) value).getChangeKind();
            // ADDITION is drawn in the added colour, REMOVAL in the removed colour and every other
            // kind in the modified colour. The label is the enum name in lower case, so ADDITION
            // shows as "addition".
            ThemeColor color = kind == FileChangeType.ADDITION ? colors.getAddedColor() : kind == FileChangeType.REMOVAL ? colors.getRemovedColor() : colors.getModifiedColor();
            renderer.appendStyled(kind.name().toLowerCase(), new ColorValue(color));
        }

        @Override
        public int compare(@NotNull Object left, @NotNull Object right, boolean descending) {
            // Rows are ordered by the declaration order of FileChangeType, oriented by the
            // descending flag in the same way as the File column.
            return CompareUtil.compare(((BlameData) left).getChangeKind().compareTo(((BlameData) right).getChangeKind()), !descending);
        }
    }
}
