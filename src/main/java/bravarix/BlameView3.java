package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class BlameView3 extends ChangeSet {

    private final static AppLogger LOG = AppLoggers.getLogger("bravarix.blame");

    private final BlameColorProvider2 colorProvider;
    private final BlameTableModel table;

    private long lastVersion;
    private KeyedValue selectedCommit;
    private CommitView commitView;


    public BlameView3(Composite parent, BlameColors colors, PanelColors panelColors) {
        super(parent.getDisplay());

        table = new BlameTableModel(parent, colors);
        colorProvider = new BlameColorProvider2(colors);

        create(parent, table, panelColors);

        GroupItem c = getTable();
        c.setEnabled(false);

        ToggleArea toggle = Assertions.notNull(c.getToggleArea());
        toggle.addListener(item -> {
            c.reveal(item, true);
            c.scrollToVisible();
        });
    }

    @Override
    @NotNull
    protected LineView createLineView(@NotNull Composite parent, @NotNull GroupItem next) {
        return new DefaultLineView(parent, next);
    }

    protected boolean hasChanges(@NotNull DiffEntry2 entry) {
        return DiffEntry2.hasAnyChange(entry);
    }

    public void setHighlightChanges(boolean showOriginale) {
        table.setShowOriginal(showOriginale);
        refresh();
    }

    public void refresh() {
        GroupItem c = getTable();
        c.clear();

        c.populate(commitView != null && table.isShowOriginal() ? commitView.getLines() : null, colorProvider);
        refreshLayout();
    }


    public final void setAutoScroll(boolean value) {
        GroupItem c = getTable();
        c.setAutoScroll(value);
    }

    public void updateFromModel(BlameModel2 core, BlameView peer) {
        if (isDisposed()) {
            return;
        }

        OriginData leftBlame = core.getBlame();
        List leftLines = leftBlame != null ? leftBlame.getLines() : null;
        CommitView sel = core.getOriginLinesView();
        List entries = sel != null ? sel.getLines() : null;
        BlameHunk selectedItem = sel != null ? sel.getSelection() : null;
        KeyedValue commit = sel != null ? sel.getRepository().getKey() : null;

        if (sel != commitView) {
            LOG.info("Updating origin view from model (view commit changed)");
            commitView = sel;
            selectedCommit = commit;

            GroupItem c = getTable();
            if (leftLines != null && entries != null) {
                c.setLoaded(true);
                setData(leftLines, entries);
            } else {
                c.setLoaded(false);
                setData(new ArrayList(), new ArrayList());
            }

            refresh();
        }
        else {
            if (sel != null && lastVersion != sel.getVersion()) {
                LOG.info("Updating origin view from model (datas changed)");

                GroupItem c = getTable();
                c.setDirty(false);

                refresh();
            }
            else {
                return;
            }
        }

        if (selectedItem != null && Objects.equals(core.getViewKey(), core.getModelKey())) {
            selectLine(peer, selectedItem);
        }

        lastVersion = sel != null ? sel.getVersion() : 0;
    }

    public void revealSelection(BlameModel2 core, BlameView peer) {
        CommitView sel = core.getOriginLinesView();
        BlameHunk selectedItem = sel != null ? sel.getSelection() : null;

        if (selectedItem == null) {
            return;
        }

        selectLine(peer, selectedItem);
    }

    private void selectLine(BlameView peer, BlameHunk selectedItem) {
        int origin = selectedItem.getStart().getIndex();
        int originEnd = selectedItem.getEnd().getIndex();
        if (origin >= 0 && origin < peer.getLineCount() && originEnd >= 0 && originEnd < getLineCount()) {
            int target = originEnd;
            reveal(target, peer.getTable(), origin);
        }
    }

    @Override
    protected boolean hasChanges(@NotNull Object entry) {
        return hasChanges((DiffEntry2)entry);
    }
}
