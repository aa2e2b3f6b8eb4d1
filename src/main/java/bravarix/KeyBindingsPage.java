/*
 * Builds a keyboard-shortcut editor over a list of rows, one per action, each holding the action's
 * binding and its current stroke. createControl lays out a filter field, a three-column table, a
 * shortcut field and Assign, Clear and Reset buttons. Selection changes refresh the shortcut
 * field. Changes in the binding context recheck conflicts and report them through the subclass's
 * setMessage. Assigning a stroke that another row already uses opens a dialog before rows change.
 * Edits stay in the rows until save hands every row's stroke to the binding store at once.
 */
package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class KeyBindingsPage {

    /**
     * Rows for every action in display order. Conflict searches and save always walk this full
     * list, not only the rows the filter shows.
     */
    private final List bindings;
    private final BindingStore bindingStore;
    final CommandRegistry registry;
    private final ActionContext dialogSettings;
    FilteredTree filterViewer;
    ShortcutText shortcutText;

    protected abstract void setMessage(@Nullable String message);

    protected KeyBindingsPage(@NotNull Map bindings, @NotNull CommandRegistry registry, @NotNull BindingStore bindingStore, @NotNull ActionContext dialogSettings) {
        super();
        this.registry = registry;
        this.bindingStore = bindingStore;
        this.dialogSettings = dialogSettings;
        this.bindings = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) bindings.entrySet()) {
            ActionId actionId = (ActionId)entry.getKey();
            // Each row starts from the stroke the binding store currently holds for that action.
            this.bindings.add(new BindingRow(actionId, (ShortcutBinding)entry.getValue(), bindingStore.getKeyStroke(actionId)));
        }

        // Only a HashMap is re-sorted by action id, since its iteration order is arbitrary; any
        // other Map keeps the order it iterates in.
        if (bindings instanceof HashMap) {
            this.bindings.sort(new BindingLabelComparator(this));
        }

    }

    private String getTitle() {
        return "Keyboard Shortcuts";
    }

    public Control createControl(Composite parent) {
        Composite panel = ControlFactory.createPanel(parent);
        TableModel model = TableModel.createDefault();
        Control filterLabel = model.buildControl("Filter", panel);
        this.filterViewer = new FilteredTree(true, panel);
        this.filterViewer.setAutoPack(true);
        this.filterViewer.setHeaderVisible(true);
        this.filterViewer.addColumn(new CommandColumnProvider(this, "Command"));
        this.filterViewer.addColumn(new ShortcutColumnProvider(this, "Shortcut"));
        this.filterViewer.addColumn(new DefaultColumnProvider(this, "Default"));
        // The second argument is 400 divided by the panel's character width; with a character
        // width of 8 it is 50.
        this.filterViewer.setVisibleSize(12, 400 / ScaleUtil.getCharWidth(panel));
        (new FilterUpdater(this, model, this.filterViewer, null)).update(this.bindings);
        this.shortcutText = new ShortcutText("Shortcut", panel);
        this.filterViewer.addUpdateListener(this::updateShortcutField);
        this.filterViewer.addFilterListener(new FilterListener(this));
        BindingContext context = new BindingContext(this.filterViewer, this.shortcutText);
        Action assignAction = this.createAssignButton(context);
        Action clearAction = this.createClearButton(context);
        Action resetAction = this.createResetButton(context);
        // Any change in the context checks the stroke in the shortcut field against all rows and
        // updates the message.
        context.addChangeListener(() -> {
            this.checkConflicts(context);
        });
        // Called once directly because no selection event has fired yet; it sets the field to
        // match the current selection.
        this.updateShortcutField();
        Button assignButton = ActionControls.createButton(assignAction, panel);
        Button clearButton = ActionControls.createButton(clearAction, panel);
        Button resetButton = ActionControls.createButton(resetAction, panel);
        ButtonGroup buttonGroup = ButtonGroup.create();
        buttonGroup.add(clearButton);
        buttonGroup.add(resetButton);
        buttonGroup.finish();
        // Nine columns, alternating content columns and pixel gap columns. Index 2 grows, and the
        // buttons sit at 4, 6 and 8 with gaps at 5 and 7.
        TableGridLayout layout = TableGridLayout.create(panel);
        layout.addColumn();
        layout.addPixelColumn2();
        layout.addGrowColumn();
        layout.addPixelColumn();
        layout.addColumn();
        layout.addPixelColumn();
        layout.addColumn();
        layout.addPixelColumn();
        layout.addColumn();
        // The filter label and the table each span all nine columns, with pixel rows between the
        // three content rows.
        layout.place(filterLabel, layout.addRow(), 0, 1, 9);
        layout.addPixelRow();
        layout.place(this.filterViewer.getControl(), layout.addGrowRow(), 0, 1, 9);
        layout.addPixelRow();
        layout.place2(this.shortcutText, layout.addRow(), 0);
        // lastRowIndex is the row just added for the shortcut field, so the three buttons share
        // its row.
        layout.place(assignButton, layout.lastRowIndex(), 4);
        layout.place(clearButton, layout.lastRowIndex(), 6);
        layout.place(resetButton, layout.lastRowIndex(), 8);
        return panel;
    }

    /**
     * Every row is included, even one with a null stroke, and all of them go to the binding store
     * in a single replaceAll call.
     */
    public void save() {
        Map stroke = new HashMap();
        for (BindingRow row : (List<BindingRow>) this.bindings) {
            stroke.put(row.getActionId(), row.getStroke());
        }

        this.bindingStore.replaceAll(stroke);
    }

    /**
     * With no stroke in the field nothing can conflict, so the message is cleared.
     */
    private void checkConflicts(BindingContext context) {
        Descriptor stroke = this.shortcutText.getKeyStroke();
        if (stroke == null) {
            this.setMessage((String)null);
        } else {
            List conflicts = this.findConflicts(context.getRows(), stroke);
            this.setMessage(conflicts.isEmpty() ? null : this.buildConflictMessage(conflicts));
        }

    }

    /**
     * Names the first conflicting action and summarises any others. For example, [copy] gives
     * "This shortcut is already used for copy." and [copy, paste] gives "...for copy and other
     * commands." get(0) is read unconditionally, so callers pass a non-empty list.
     */
    @NotNull
    private String buildConflictMessage(List conflicts) {
        StringBuilder builder = new StringBuilder();
        builder.append("This shortcut is already used for ");
        builder.append(((BindingRow)conflicts.get(0)).actionId.getValue());
        if (conflicts.size() > 1) {
            builder.append(" and other commands");
        }

        builder.append(".");
        return builder.toString();
    }

    /**
     * For each given row, adds the first other row in the full list that has an equal stroke. A
     * row with no match adds nothing, so an empty result means no clash.
     */
    private List findConflicts(Set rows, Descriptor stroke) {
        List conflicts = new ArrayList();
        for (BindingRow row : (Set<BindingRow>) rows) {
            BindingRow other = this.findOtherBinding(stroke, row, this.bindings);
            if (other != null) {
                conflicts.add(other);
            }
        }

        return conflicts;
    }


    /**
     * The field shows and edits a stroke only when exactly one row is selected; with none or
     * several it is cleared and disabled.
     */
    void updateShortcutField() {
        List rows = this.filterViewer.getSelectedRows();
        if (rows.size() == 1) {
            this.shortcutText.setKeyStroke(this.getCommonKeyStroke(rows));
            this.shortcutText.setEnabled(true);
        } else {
            this.shortcutText.setKeyStroke((Descriptor)null);
            this.shortcutText.setEnabled(false);
        }

    }

    private Action createAssignButton(BindingContext context) {
        ActionBase assignAction = new AssignAction(this, context);
        assignAction.setText("Assign");
        assignAction.initialize();
        return assignAction;
    }

    private Action createClearButton(BindingContext context) {
        ActionBase clearAction = new ClearAction(this, context);
        clearAction.setText("Clear");
        clearAction.initialize();
        return clearAction;
    }

    private Action createResetButton(BindingContext context) {
        ActionBase resetAction = new ResetAction(this, context);
        resetAction.setText("Reset");
        resetAction.initialize();
        return resetAction;
    }

    /**
     * The field must hold a stroke, and requireNotNull enforces this before anything changes.
     */
    void assignKeyStroke(@NotNull Set rows) {
        Descriptor stroke = (Descriptor)Assertions.requireNotNull(this.shortcutText.getKeyStroke());
        Set changed = new HashSet();
        List conflicts = this.findConflicts(rows, stroke);
        // With no conflicts the stroke is applied at once. Otherwise the change waits on the
        // dialog, whose ConflictResolver receives the conflicting rows, the target rows, the
        // stroke and the shared changed set.
        if (conflicts.isEmpty()) {
            this.applyKeyStroke(stroke, rows, changed);
        } else {
            String message = this.buildConflictMessage(conflicts);
            ConflictDialog dialog = new ConflictDialog("qEditAcceleratorsConflicting", this.getTitle(), "Other commands have this shortcut assigned. Should their shortcut be cleared?", message, "Clear Others", "Keep Others", true, false, this.dialogSettings);
            dialog.open(new ConflictResolver(this, conflicts, changed, stroke, rows));
        }

    }

    /**
     * Sets the stroke on every given row and records each row in changed. Both sets are then cut
     * down to rows the viewer currently holds before replaceRows. Rows missing from the viewer
     * keep their new stroke but are not refreshed. The caller's rows set is modified.
     */
    void applyKeyStroke(Descriptor stroke, Set rows, Set changed) {
        for (BindingRow row : (Set<BindingRow>) rows) {
            row.setStroke(stroke);
            changed.add(row);
        }

        HashSet allRows = new HashSet(this.filterViewer.getRows());
        changed.retainAll(allRows);
        rows.retainAll(allRows);
        this.filterViewer.replaceRows(changed, rows);
    }

    /**
     * The identity check skips the row itself. stroke must be non-null because equals is called on
     * it, and rows whose stroke is null never match.
     */
    @Nullable
    private BindingRow findOtherBinding(Descriptor stroke, BindingRow row, Iterable bindings) {
        for (BindingRow binding : (Iterable<BindingRow>) bindings) {
            if (binding == row || !stroke.equals(binding.getStroke())) {
                continue;
            }
            return binding;
        }

        return null;
    }

    // Returns the stroke shared by all rows, or null if they differ.
    @Nullable
    private Descriptor getCommonKeyStroke(List rows) {
        Descriptor stroke = null;
        // A separate flag is needed because the first row's stroke may itself be null, so null
        // cannot mean "not yet set". An empty list yields null, and a single row yields its own
        // stroke.
        boolean isFirst = true;

        for (BindingRow row : (List<BindingRow>) rows) {
            if (isFirst) {
                stroke = row.getStroke();
                isFirst = false;
                continue;
            }
            if (!Objects.equals(row.getStroke(), stroke)) {
                return null;
            }
        }

        return stroke;
    }

}
