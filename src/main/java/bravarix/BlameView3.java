/*
 * Shows the origin side of a blame comparison and keeps it in step with a BlameModel2 and a peer
 * BlameView. updateFromModel rebinds the rows when the model's CommitView object changes and
 * refreshes when only its version changes; it may then move the caret and align scrolling with the
 * peer through selectLine. refresh repaints the rows and, while original changes are shown,
 * reapplies row colors from colorProvider over the current view's lines. lastVersion and
 * commitView together decide whether a model update needs any work.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class BlameView3 extends ChangeSet {

    private final static Logger LOG = LoggerFactory.getLogger("bravarix.blame");

    private final BlameColorProvider2 colorProvider;
    private final BlameTableModel table;

    /**
     * Version of commitView at the last handled update. It is 0 when there was no view, a value
     * CommitView never assigns.
     */
    private long lastVersion;
    private KeyedValue selectedCommit;
    private CommitView commitView;
    private boolean autoScroll = true;


    public BlameView3(Composite parent, BlameColors colors, PanelColors panelColors) {
        super(parent.getDisplay());

        table = new BlameTableModel(parent, colors);
        colorProvider = new BlameColorProvider2(colors);

        initLayout(parent, table, panelColors);

        GroupItem c = getGroupItem();
        c.setEditorEnabled(false);

        ToggleArea toggle = Assertions.notNull(c.getToggle());
        toggle.addListener(SWT.MouseDown, e -> {
            // Maps the click height proportionally onto the item list. With 1000 items and a
            // 200-pixel toggle, a click at y 50 picks item 250. Math.max stops a zero-height
            // toggle from dividing by zero.
            Object item = c.itemAt(e.y * c.getItemCount() / Math.max(1, toggle.getSize().y));
            if (item != null) {
                c.revealItem(item, true);
            }
        });
    }

    @Override
    @NotNull
    protected ContentWidget createView(@NotNull Composite parent, @NotNull GroupItem next) {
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
        GroupItem c = getGroupItem();
        c.refresh(false);

        // Row colors are reapplied only when a view exists and showOriginal is on; otherwise the
        // existing styles are left as they are.
        List rows = commitView != null && table.isShowOriginal() ? commitView.getLines() : null;
        if (rows != null) {
            setRowStyles(rows, colorProvider);
        }
        updateLayout();
    }


    public final void setAutoScroll(boolean value) {
        autoScroll = value;
    }

    public void updateFromModel(BlameModel2 core, BlameView peer) {
        if (isDisposed()) {
            return;
        }

        OriginData leftBlame = core.getOriginFileData();
        List leftLines = leftBlame != null ? leftBlame.getParentLines() : null;
        CommitView sel = core.getOriginLinesView();
        List entries = sel != null ? sel.getLines() : null;
        BlameHunk selectedItem = sel != null ? sel.getSelection() : null;
        KeyedValue commit = sel != null ? sel.getRepository().getKey() : null;

        // Compared by identity, so a new CommitView object triggers a full rebind even when it is
        // for the same commit.
        if (sel != commitView) {
            LOG.info("Updating origin view from model (view commit changed)");
            commitView = sel;
            selectedCommit = commit;

            GroupItem c = getGroupItem();
            if (leftLines != null && entries != null) {
                c.setContentVisible(true);
                bindLines(leftLines, entries);
            } else {
                c.setContentVisible(false);
                // Binding empty lists clears the old rows while the content is hidden.
                bindLines(new ArrayList(), new ArrayList());
            }

            refresh();
        }
        else {
            if (sel != null && lastVersion != sel.getVersion()) {
                LOG.info("Updating origin view from model (datas changed)");

                GroupItem c = getGroupItem();
                c.refresh(false);

                refresh();
            }
            else {
                // Nothing changed, so the selection is not re-synced and lastVersion keeps its old
                // value.
                return;
            }
        }

        // The selection is followed only when the model's lines key equals its blame selection
        // key.
        if (selectedItem != null && Objects.equals(core.getLinesMatchKey(), core.getBlameSelection())) {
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
        int origin = selectedItem.getFromRange().getStart();
        int originEnd = selectedItem.getToRange().getStart();
        // Both ends must fall inside their views: origin inside the peer and originEnd inside this
        // view. With auto-scroll off, nothing moves.
        if (autoScroll && origin >= 0 && origin < peer.getLineCount() && originEnd >= 0 && originEnd < getLineCount()) {
            int target = originEnd;
            getGroupItem().setCaretLine(target);
            getGroupItem().alignScrollWith(target, peer.getGroupItem(), origin);
        }
    }

    @Override
    protected boolean isChanged(@NotNull Object entry) {
        return hasChanges((DiffEntry2)entry);
    }
}
