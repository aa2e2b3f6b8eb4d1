/*
 * Blame history panel that pairs a BlameTreeModel with a BlameLineView table. The constructor
 * builds the tree model and the layout. createView creates the line table and stores it in
 * lineView, which setLinkHandler, setInteractive and setModel all dereference. setModel pushes
 * line lists into both sides and skips the work when the selection and the label stamp match the
 * last applied model.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class BlameView2 extends ChangeSet<BlameInfo> {

    private static final Logger LOG = LoggerFactory.getLogger("bravarix.blame");
    final BlameColors colors;
    private BlameTableBase lineView;

    // Last applied model state, used to skip redundant updates
    private LocationState lastSource;
    /**
     * Holds labels.getStamp() from the last model that was fully applied.
     */
    private long lastLineId;

    public static BlameView2 create(Composite parent, BlameColors colors, PanelColors panelColors) {
        return new BlameView2(parent, colors, panelColors);
    }

    private BlameView2(Composite parent, BlameColors colors, PanelColors panelColors) {
        super(parent.getDisplay());

        BlameTreeModel blameTreeModel = new BlameTreeModel(this, parent, colors);
        initLayout(parent, blameTreeModel, panelColors);
        this.colors = colors;

    }

    @Override
    protected @NotNull ContentWidget createView(@NotNull Composite parent, @NotNull GroupItem item) {
        lineView = new BlameLineView(this, parent, item);
        return lineView;
    }

    protected boolean isChanged(@NotNull BlameInfo line) {
        // A line counts as changed when it has a history or is marked present.
        return line.getHistory() != null || line.isPresent();
    }

    public void setLinkHandler(HyperlinkHandler lines) {
        lineView.setHyperlinkHandler(lines);
    }

    public void setInteractive(boolean interactive) {
        lineView.setEnabled(interactive);
    }

    public void setModel(BlameModel2 model) {
        BlameLabels labels = model.getBlameLineMatches();
        // Skips only when both the selection and the stamp are unchanged. A model with null labels
        // never skips.
        if(Objects.equals(model.getBlameSelection(), lastSource) && labels != null && labels.getStamp() == lastLineId) {
            return;
        }
        LOG.info("Updating line history from model");
        GroupItem item = getGroupItem();
        List<BlameInfo> left = model.getLineTexts();
        List<BlameInfo> rightLines = model.getLineRecords();

        // All three lists are required. Otherwise both sides are cleared and the last-applied
        // state is left as it was, so a later complete model is applied even with the same
        // selection.
        if(left != null && rightLines != null && labels != null) {
            setBusy(true);

            // Lines are bound first, then the table gets its data and labels, the item refreshes
            // and the layout updates. The state is remembered only after all of this succeeds.
            bindLines(left, rightLines);
            lineView.setData(rightLines, labels);
            item.refresh(false);

            updateLayout();

            lastSource = model.getBlameSelection();
            lastLineId = labels.getStamp();
        } else {
            setBusy(false);
            bindLines(new ArrayList<>(), new ArrayList<>());
        }
    }
}
