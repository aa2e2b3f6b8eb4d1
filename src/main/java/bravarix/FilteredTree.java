/*
 * Shows a list of row objects in a virtual SWT table, with one column per ColumnSpec and support
 * for sorting, selection, links, tooltips, copying and saved column layouts. The setters that
 * assert the table is null must be called first; create(), or setSize/setVisibleSize which call
 * it, then builds the Table, its TableColumns and its listeners. updateRows copies, sorts and
 * stores the rows, resizes and clears the virtual table, and restores the selection and scroll
 * position; onSetData then fills each item from rows by index. ColumnRegistry holds every column
 * spec, visible or hidden, with its stored width, and updateColumns keeps the live TableColumns in
 * step with it. The counters updateDepth and redrawSuspendCount make nested updates and redraw
 * suspensions take effect only at the outermost level.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.app.gui.theme.ThemeColors;
import com.miratra.app.gui.theme.ThemeHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FilteredTree implements ArchiveInfo {
    static final Logger LOG = LoggerFactory.getLogger("q.table");
    /**
     * Limits how many leading rows redrawVisibleRows touches when columns are resizable; it is
     * read once at class load from the table.minRowCountToLoad setting.
     */
    private static final int minRowCountToLoad = Settings.getInt("table.minRowCountToLoad", 0, 10000, 50);
    /**
     * Read on every use, so changing this option takes effect without a restart, unlike
     * copySelectionWithCtrlC, which is read once into a boolean when the class loads.
     */
    private static final BooleanProperty scrollToSelectionOption;
    private static final boolean copySelectionWithCtrlC;
    /**
     * Looked up only on Windows in the static block; it is set to null for all instances after the
     * first failed invoke, so applyFocusIndex then does nothing.
     */
    private static Method setFocusIndexMethod;
    /**
     * Holds every registered column spec with its visibility and stored width; create and
     * updateColumns build the live TableColumns from it, and ColumnRegistry entries receive widths
     * back from packing and resizing.
     */
    private final ColumnRegistry columns = new ColumnRegistry();
    /**
     * setEnabled runs these only when the enabled state actually changes.
     */
    private final List<Runnable> enableListeners = new ArrayList<Runnable>();
    /**
     * updateRows runs these after it reloads rows, and replaceRows runs them after it clears
     * items.
     */
    private final List<Runnable> refreshListeners = new ArrayList<Runnable>();
    private final List<Runnable> redrawListeners = new ArrayList<Runnable>();
    /**
     * Filled by addUpdateListener and run by fireUpdateListeners after selection changes, unless
     * updateDepth is above zero.
     */
    private final List<Runnable> finishListeners = new ArrayList<Runnable>();
    private final Composite parent;
    private boolean sortable;
    /**
     * Supplies the visible and hidden column id lists that saveColumnLayout stores and
     * buildHeaderMenu turns into toggle items.
     */
    final ColumnVisibility columnState = new ColumnVisibility(this);
    private boolean copyEnabled = copySelectionWithCtrlC;
    /**
     * Used only by updateRows, to check that the new rows equal the old ones apart from the single
     * selected row.
     */
    private RowEquality equality;
    /**
     * When set, the sorter compares with this first and uses the column sort only to break ties.
     */
    private Comparator rowComparator;
    @Nullable
    private RowStyler rowStyler;
    @NotNull
    private List rows;
    /**
     * Stays false until the first updateRows. While false, column resizes and packing do not write
     * widths into the registry, so packing the empty table at creation leaves stored widths
     * untouched.
     */
    private boolean trackWidths;
    /**
     * Run at the end of updateColumns, after redraw has been turned back on.
     */
    Runnable onColumnsChanged;
    private boolean singleSelect;
    /**
     * When non-null, create applies it to the table and refreshLayout returns at once, so
     * automatic packing never runs.
     */
    private ColumnLayout columnLayout;
    private boolean headerVisible;
    /**
     * Null until create(). Every method that uses it directly must be called after create.
     */
    Table table;
    /**
     * Non-null only for a sortable tree after create(). updateRows and resortRows order rows with
     * it.
     */
    private Comparator sorter;
    private MultiColumnSorter sortController;
    private boolean autoPack;
    private boolean movableColumns;
    private boolean headerMenuEnabled;
    private boolean resizableColumns;
    private boolean dragEnabled;
    /**
     * Above zero while updateRows swaps rows, so the selection calls inside it do not run finish
     * listeners.
     */
    private int updateDepth;
    private ActionListener linkHandler;
    @Nullable
    private Listener clickListener;
    @Nullable
    private MenuPopulator contextMenuProvider;
    private ToggleListener cursorHandler;
    /**
     * Nesting depth of setRedraw(false) calls; only the transitions between 0 and 1 reach the
     * table.
     */
    private int redrawSuspendCount;
    private boolean localizeHeaders;

    /**
     * setEmptyText draws its message in the light color registered here.
     */
    public static void registerThemeColors(final ThemeColors themeColors) {
        themeColors.putColor("table.auxiliary.foregroundDark", ThemeColor.GRAY);
        themeColors.putColor("table.auxiliary.foregroundLight", ThemeColor.gray(160));
    }

    /**
     * Only records settings. No widget exists until create(), and rows start as an empty list.
     */
    public FilteredTree(final boolean sortable, @NotNull final Composite parent) {
        this.copyEnabled = FilteredTree.copySelectionWithCtrlC;
        this.equality = RowEquality.DEFAULT;
        this.rows = (List) Collections.emptyList();
        this.headerVisible = true;
        this.autoPack = true;
        this.movableColumns = true;
        this.headerMenuEnabled = true;
        this.resizableColumns = true;
        this.localizeHeaders = true;
        this.sortable = sortable;
        this.parent = parent;
    }

    @Override
    public boolean isDisposed() {
        return this.table != null && this.table.isDisposed();
    }

    public int getItemCount() {
        return this.table.getItemCount();
    }

    /**
     * Wraps the list that is current at call time. updateRows relies on this: after it assigns a
     * new list, the view it took earlier still shows the previous rows.
     */
    public List getRows() {
        return Collections.unmodifiableList(this.rows);
    }

    /**
     * Does not force a reload when the rows are equal, and does not try to keep the selection in
     * view.
     */
    public void setItems(@NotNull final List list) {
        this.updateRows((List) list, false, false);
    }

    /**
     * Replaces the rows. The steps are: sort a copy, return early if nothing changed, work out the
     * new top index and the rows to reselect, reload the virtual table, relayout, reselect, and
     * then notify listeners. With force set, the table reloads even when the new list equals the
     * old one.
     */
    public void updateRows(@NotNull final List rows, final boolean force, final boolean scrollToSelection) {
        // A copy is made so that sorting never reorders the caller's list, and later in-place
        // sorts by resortRows never touch it.
        final List list = new ArrayList(rows);
        if (this.sorter != null && list.size() > 0) {
            try {
                list.sort(this.sorter);
            } catch (IllegalArgumentException ex) {
                FilteredTree.LOG.error("error sorting " + list.size() + " rows by " + this.sortController.toString(), ex);
            }
        }
        final List oldRows = this.getRows();
        // Compares with element equals, not with RowEquality, so a list of equal rows in the same
        // order returns before the selection or the table is touched.
        if (!force && list.equals(oldRows)) {
            return;
        }
        final List selectedRows = this.getSelectedRows();
        // Keeps the viewport only if the caller asked for it, there were rows before, and
        // isSelectionInView holds, which also requires the scroll option to be on.
        final boolean scroll = scrollToSelection & (oldRows.size() > 0 && this.isSelectionInView());
        int newTopIndex = -1;
        // Example: top index 10 and the first selected row at old index 14 gives an offset of 4.
        // If that row is now at index 30, the new top index is 26. If the row is gone, newIndex is
        // -1 and the top index is left alone.
        if (scroll && !selectedRows.isEmpty()) {
            // keep the first selected row at the same visual position
            final int topIndex = this.table.getTopIndex();
            final int index = oldRows.indexOf(selectedRows.get(0));
            Assertions.check(index >= 0);
            final int offset = index - topIndex;
            final int newIndex = list.indexOf(selectedRows.get(0));
            if (newIndex >= 0) {
                newTopIndex = newIndex - offset;
            }
        }
        List<Object> rowsToSelect = (List<Object>) selectedRows;
        // if exactly the single selected row was removed, select its neighbor instead
        if (selectedRows.size() == 1 && list.size() > 0 && list.size() == oldRows.size() - 1) {
            final int selectionIndex = this.getSelectionIndex();
            Assertions.check(selectionIndex >= 0);
            // The match is by identity, so the table's selection index must point at the very
            // object returned by getSelectedRows.
            if (oldRows.get(selectionIndex) == selectedRows.get(0)) {
                boolean onlySelectedRemoved = true;
                for (int size = list.size(), i = 0; i < size; ++i) {
                    if (i < selectionIndex) {
                        if (!this.equality.areEqual(oldRows.get(i), list.get(i))) {
                            onlySelectedRemoved = false;
                            break;
                        }
                    } else if (i >= selectionIndex && !this.equality.areEqual(oldRows.get(i + 1), list.get(i))) {
                        onlySelectedRemoved = false;
                        break;
                    }
                }
                if (onlySelectedRemoved) {
                    rowsToSelect = (List<Object>) Collections.singletonList(list.get(selectionIndex < list.size() ? selectionIndex : (selectionIndex - 1)));
                }
            }
        }
        // The finally block restores the depth even if reloading throws, so later selection
        // changes still reach finish listeners.
        ++this.updateDepth;
        try {
            this.rows = list;
            // From the first row load on, later packing and column resizes record widths in the
            // registry.
            this.trackWidths = true;
            final boolean mac = Platform2.isMac();
            // Measured on macOS only, before and after the item count changes, to detect a
            // client-area size change.
            final Rectangle clientArea = mac ? this.table.getClientArea() : null;
            // The visibility read here is set again after setItemCount.
            final boolean visible = this.table.getVisible();
            this.table.setItemCount(list.size());
            this.table.setVisible(visible);
            // Drops all cached item contents, so the virtual table asks for each shown item again
            // and onSetData fills it from the new rows.
            this.table.clearAll();
            final Rectangle newClientArea = mac ? this.table.getClientArea() : null;
            // Only on macOS, and only when the client area's width or height differs, are
            // listeners notified of event type 11 by hand.
            if (clientArea != null && newClientArea != null && (clientArea.width != newClientArea.width || clientArea.height != newClientArea.height)) {
                this.table.notifyListeners(SWT.Resize, null);
            }
            // With autoPack, columns are refit to their content. Otherwise stored widths are
            // applied, and only when there are rows.
            if (this.autoPack) {
                this.refreshLayout();
            } else if (list.size() > 0) {
                this.updateColumnWidths();
            }
            // Set before the selection is restored; with scroll true, setSelection may then move
            // the view further to show the selection.
            if (newTopIndex >= 0) {
                this.table.setTopIndex(newTopIndex);
            }
            this.setSelectedRows((Collection) rowsToSelect, scroll);
        } finally {
            --this.updateDepth;
        }
        // Runs after updateDepth is back to its old value. A selection event is fired only when
        // the list of selected rows differs from before the update.
        this.runRefreshListeners();
        if (!Objects.equals(selectedRows, this.getSelectedRows())) {
            this.fireSelectionChanged();
        }
    }

    public Control getControl() {
        return this.table;
    }

    public Control getTableControl() {
        return this.table;
    }

    public Table getTable() {
        return this.table;
    }

    public int getSelectionCount() {
        return this.table.getSelectionCount();
    }

    public int[] getSelectionIndices() {
        return this.table.getSelectionIndices();
    }

    public int getSelectionIndex() {
        return this.table.getSelectionIndex();
    }

    /**
     * Returns the smallest selected index, or -1 when nothing is selected, whatever order the
     * table reports its selection in.
     */
    public int getFirstSelectedIndex() {
        int min = -1;
        for (final int index : this.table.getSelectionIndices()) {
            if (min < 0) {
                min = index;
            } else {
                min = Math.min(min, index);
            }
        }
        return min;
    }

    @Nullable
    public Object getSelection() {
        // Returns a row only when exactly one item is selected. Zero or several selected items
        // give null.
        return (this.table.getSelectionCount() == 1) ? this.rows.get(this.table.getSelectionIndex()) : null;
    }

    /**
     * Maps each selected table index to its row, in the order the table reports the indices.
     */
    public List getSelectedRows() {
        final List<Object> list = new ArrayList<Object>(this.table.getSelectionCount());
        for (final int index : this.table.getSelectionIndices()) {
            list.add(this.rows.get(index));
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Returns false when the scroll option is off, nothing is selected, or the item height is 0,
     * which also keeps the division below safe.
     */
    public boolean isSelectionInView() {
        if (!FilteredTree.scrollToSelectionOption.getValue()) {
            return false;
        }
        final int[] selectionIndices = this.table.getSelectionIndices();
        final int itemHeight = this.table.getItemHeight();
        if (selectionIndices.length == 0 || itemHeight == 0) {
            return false;
        }
        final int topIndex = this.table.getTopIndex();
        int height = this.table.getClientArea().height;
        if (this.table.getHeaderVisible()) {
            height -= this.table.getHeaderHeight();
        }
        // The row count is rounded up, so a partly visible last row counts. Example: 95 pixels
        // below the header with 20-pixel items gives (95+19)/20 = 5, so from top index 10 the
        // upper bound is 15, capped at the item count.
        return IntArrays.containsAnyInRange(selectionIndices, topIndex, Math.min(topIndex + (height + itemHeight - 1) / itemHeight, this.table.getItemCount()));
    }

    /**
     * Registers a spec only. After create(), a TableColumn for it appears only once updateColumns
     * runs, for example through setColumnOrder or addColumnDefinition.
     */
    public void addColumn(@NotNull final ColumnSpec columnSpec) {
        this.addColumn(columnSpec, true);
    }

    public void addColumn(@NotNull final ColumnSpec columnSpec, final boolean visible) {
        this.columns.addColumn(columnSpec, visible);
    }

    public void addColumn(@NotNull final ColumnSpec columnSpec, final boolean visible, final int width) {
        this.columns.addColumn(columnSpec, visible, width);
    }

    /**
     * Like the other setters that assert the table is null, this must be called before create().
     */
    public void setAutoPack(final boolean autoPack) {
        Assertions.check(this.table == null);
        this.autoPack = autoPack;
    }

    public void setSortable(final boolean sortable) {
        Assertions.check(this.table == null);
        this.sortable = sortable;
    }

    public void setSortEnabled() {
        this.setSortable(true);
    }

    public void setSingleSelect() {
        Assertions.check(this.table == null);
        this.singleSelect = true;
    }

    public void setHeaderVisible(final boolean headerVisible) {
        Assertions.check(this.table == null);
        this.headerVisible = headerVisible;
    }

    public void setResizableColumns(final boolean resizableColumns) {
        Assertions.check(this.table == null);
        this.resizableColumns = resizableColumns;
    }

    /**
     * Returns at once if the state is unchanged, so enable listeners see only real transitions.
     */
    public void setEnabled(final boolean enabled) {
        if (this.table.isEnabled() == enabled) {
            return;
        }
        this.table.setEnabled(enabled);
        final Iterator<Runnable> iterator = this.enableListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().run();
        }
    }

    @Nullable
    public RowStyler getRowStyler() {
        return this.rowStyler;
    }

    /**
     * Must run exactly once, asserted through the null table. The order matters: columns need the
     * sorter in place, link listeners need the columns, and layout runs after both.
     */
    public void create() {
        Assertions.check(this.table == null);
        // full selection with both scroll bars
        int style = SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL;
        // Adds SWT.BORDER unless the parent's "miratra.border" data is exactly Boolean.FALSE; a
        // missing value counts as true.
        if (this.parent.getData("miratra.border") != Boolean.FALSE) {
            style |= SWT.BORDER;
        }
        // virtual table
        style |= SWT.VIRTUAL;
        // The last style bit is chosen by setSingleSelect.
        this.table = new Table(this.parent, style | (this.singleSelect ? SWT.SINGLE : SWT.MULTI));
        if (Platform2.isMac()) {
            this.enableAlternatingRowColors(this.table);
            this.table.setFont(this.parent.getDisplay().getSystemFont());
        }
        this.table.setHeaderVisible(this.headerVisible);
        // Created once. The mouse listener uses it to change the cursor over cells whose
        // PointMapper yields a value.
        if (this.cursorHandler == null) {
            this.cursorHandler = CursorStack.showBusy(SWT.CURSOR_HAND, this.table);
        }
        // One TableItemListener instance handles all five table event types registered below.
        final TableItemListener itemListener = new TableItemListener(this);
        this.table.addListener(SWT.SetData, itemListener);
        this.table.addListener(SWT.EraseItem, itemListener);
        this.table.addListener(SWT.MeasureItem, itemListener);
        this.table.addListener(SWT.PaintItem, itemListener);
        this.table.addListener(SWT.Selection, itemListener);
        if (this.sortable) {
            // The sort controller calls resortRows when the user changes the sort. The comparator
            // below consults rowComparator first, and a nonzero result from it wins over every
            // column.
            this.sortController = new MultiColumnSorter(this.table, this::resortRows);
            this.sorter = (o, o2) -> {
                if (this.rowComparator != null) {
                    final int compare = this.rowComparator.compare(o, o2);
                    if (compare != 0) {
                        return compare;
                    }
                }
                return this.sortController.compare(o, o2);
            };
        }
        // Only visible columns get a TableColumn. The assertion requires the first one to have
        // alignment 16384, which createColumn gives only to specs whose isSortable() is false.
        boolean firstColumn = true;
        final Iterator<ColumnSpec> iterator = this.columns.getColumns().iterator();
        while (iterator.hasNext()) {
            final ColumnSpec columnSpec = iterator.next();
            if (!this.columns.getEntry(columnSpec).isVisible()) {
                continue;
            }
            final TableColumn tableColumn = this.createColumn(columnSpec);
            if (!firstColumn) {
                continue;
            }
            Assertions.check(tableColumn.getAlignment() == 16384);
            firstColumn = false;
        }
        // Installed only after the columns exist, and only if some registered column is a
        // PointMapper.
        this.installLinkListeners();
        if (this.columnLayout != null) {
            this.columnLayout.apply(this.table, this.columns);
        } else {
            this.refreshLayout();
        }
        this.installHeaderListener();
        // The copy shortcut is bound only when copyEnabled, which comes from the
        // table.copySelectionWithCtrlC option read at class load.
        this.addTableListener(new Action() {
            @Override
            protected void doPerform() {
                selectAll();
            }
        }, Descriptor.of(SWT.MOD1, 65));
        if (this.copyEnabled) {
            this.addTableListener(new CopyRowsAction(this), Descriptor.of(SWT.MOD1, 67));
        }
    }

    void runRedrawListeners() {
        final Iterator<Runnable> iterator = this.redrawListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().run();
        }
    }

    /**
     * Calls create(), so this replaces a separate create() call; calling both fails the assertion
     * in create.
     */
    public void setSize(@NotNull final Point point) {
        this.create();
        LayoutUtil.setPreferredSize(this.table, point);
    }

    /**
     * Calls create() as well; the requested height is the header plus rowCount items.
     */
    public void setSize(final int rowCount, final int width) {
        this.create();
        LayoutUtil.storePreferredSize(this.table, this.table.computeSize(width, this.table.getHeaderHeight() + this.table.getItemHeight() * rowCount));
    }

    /**
     * Calls create() as well. The requested height is the header plus rowCount items, for example
     * 22 + 18 × 10 = 202 pixels, and the width is columnChars times the table's character width,
     * both passed through computeSize.
     */
    public void setVisibleSize(final int rowCount, final int columnChars) {
        this.create();
        LayoutUtil.storePreferredSize(this.table, this.table.computeSize(columnChars * ScaleUtil.getCharWidth(this.table), this.table.getHeaderHeight() + this.table.getItemHeight() * rowCount));
    }

    /**
     * Runs the action from the event type 8 listener for primary-button events, and also binds it
     * to key code 13 with no modifiers.
     */
    public void addActivateListener(@NotNull final Action action) {
        this.addActionListener(action);
        this.addTableListener(action, Descriptor.of(0, SWT.CR));
    }

    public void addActionListener(@NotNull final Runnable runnable) {
        this.table.addListener(SWT.MouseDoubleClick, event -> {
            if (ScaleUtil.isPrimaryButton(event)) {
                runnable.run();
            }
        });
    }

    public void selectFirstIfNone() {
        if (this.getSelectionCount() == 0) {
            this.selectFirst();
        }
    }

    public void selectFirst() {
        final List rows = this.getRows();
        if (rows.isEmpty()) {
            return;
        }
        // Goes through setSelectedIndices, which sets the selection and runs finish listeners but
        // does not move the focus index.
        this.setSelectedRows(Collections.singleton(rows.get(0)));
    }

    public void addFilterListener(@NotNull final Runnable runnable) {
        this.refreshListeners.add(runnable);
    }

    public void addUpdateListener(@NotNull final Runnable runnable) {
        this.finishListeners.add(runnable);
    }

    /**
     * A negative index clears the selection. An index at or beyond the row count throws from
     * List.get.
     */
    public void selectRow(final int index) {
        if (index < 0) {
            this.setSelectedRowsAndScroll(Collections.emptySet());
            return;
        }
        this.select(this.getRows().get(index));
    }

    /**
     * Passing null clears the selection.
     */
    public void select(@Nullable final Object o) {
        this.setSelectedRows((o != null) ? Collections.singleton(o) : Collections.emptyList());
    }

    public void setSelectedRows(@NotNull final Collection collection) {
        this.setSelectedIndices(this.getRowIndices(collection));
    }

    public void setSelectedRowsAndScroll(@NotNull final Collection collection) {
        // Scrolls only when the table.scrollToSelection option is on.
        this.setSelectedRows(collection, FilteredTree.scrollToSelectionOption.getValue());
    }

    public void setSelectedRows(@NotNull final Collection collection, final boolean scroll) {
        this.applySelection(collection, scroll);
    }

    /**
     * Replaces any earlier context menu provider rather than adding another.
     */
    public void addFilter(@NotNull final MenuFiller menuFiller) {
        this.setContextMenuProvider(new MenuFillerPopulator(menuFiller));
    }

    public void setContextMenuProvider(@Nullable final MenuPopulator contextMenuProvider) {
        this.contextMenuProvider = contextMenuProvider;
    }

    /**
     * The rows must already be in the list, which is asserted; only their items are cleared so the
     * virtual table fetches their data again. The order and count stay the same, and refresh and
     * redraw listeners run afterwards.
     */
    public void replaceRows(@NotNull final Collection collection, @Nullable final Collection selection) {
        Assertions.check(this.rows.containsAll(collection));
        Assertions.check(selection == null || this.rows.containsAll(selection));
        this.table.clear(this.getRowIndices(collection));
        if (selection != null) {
            this.setSelectedRowsAndScroll(selection);
        }
        if (this.autoPack) {
            this.refreshLayout();
        }
        this.runRefreshListeners();
        this.runRedrawListeners();
    }

    public void addTableListener(@NotNull final Action action) {
        KeyBindings.attachTo(action, this.table);
    }

    public void addTableListener(@NotNull final Action action, @NotNull final Descriptor descriptor) {
        KeyBindings.addShortcut(action, descriptor, this.table);
    }

    /**
     * Applies the stored state now, and saves the layout back to the same ColumnState when the
     * table fires event type 12.
     */
    public void addColumnCallback(@NotNull final ColumnState columnState) {
        this.addColumnDefinition(columnState);
        this.table.addListener(SWT.Dispose, event -> this.saveColumnLayout(columnState));
    }

    /**
     * Also restores the stored sort order, but only when a sort controller exists, which means a
     * sortable tree after create().
     */
    public void addColumnDefinition(@NotNull final ColumnState columnState) {
        this.columns.applyState(columnState);
        this.updateColumns();
        if (this.sortController != null) {
            this.setSortColumns(columnState.getSortOrders());
        }
    }

    /**
     * Saves all ids with the visible ones first, then the visible ids, then the sort columns (null
     * when not sortable) and the registry's widths.
     */
    public void saveColumnLayout(@NotNull final ColumnState columnState) {
        List<SortColumn> sortColumns;
        if (this.sortable) {
            sortColumns = this.getSortColumnStates();
        } else {
            sortColumns = null;
        }
        final List visibleIds = this.columnState.getVisibleIds();
        final List hiddenIds = this.columnState.getHiddenIds();
        columnState.save(CollectionUtil.concat(new List[]{visibleIds, hiddenIds}), visibleIds, sortColumns, this.getHiddenColumns());
    }

    /**
     * Returns the registry's width list; saveColumnLayout passes it as the last argument to
     * ColumnState.save.
     */
    public List getHiddenColumns() {
        return this.columns.getWidths();
    }

    public List getColumns() {
        return new ArrayList(this.columns.getColumns());
    }

    /**
     * Follows the table's current column order, so columns the user has moved come back in their
     * on-screen order rather than creation order.
     */
    public List getColumnStates() {
        final int[] columnOrder = this.table.getColumnOrder();
        final ArrayList<ColumnSpec> list = new ArrayList<ColumnSpec>(columnOrder.length);
        for (final int index : columnOrder) {
            list.add(this.getColumnDefinition(this.table.getColumn(index)));
        }
        return Collections.unmodifiableList(list);
    }

    public void setColumnOrder(@NotNull final List list) {
        this.columns.setVisibleColumns(list);
        this.updateColumns();
    }

    /**
     * Each SortColumn is built from the column's spec id and its direction, in the
     * controller's sort priority order.
     */
    public List getSortColumnStates() {
        Assertions.check(this.sortable);
        final ArrayList<SortColumn> list = new ArrayList<SortColumn>();
        for (final TableColumn tableColumn : (List<TableColumn>) this.sortController.getSortColumns()) {
            list.add(new SortColumn(this.getColumnDefinition(tableColumn).getId(), this.sortController.isDescending(tableColumn)));
        }
        return list;
    }

    /**
     * An empty list only refreshes the sort indicator. Otherwise stored ids that no longer match
     * any column are skipped.
     */
    public void setSortColumns(final List list) {
        if (list.isEmpty()) {
            this.sortController.applySortIndicator();
        } else {
            this.applyColumnStates(list, true);
        }
    }

    /**
     * Unlike setSortColumns, an unknown column id throws ActionException here.
     */
    public void applySortColumns(@NotNull final SortColumn... array) {
        this.applyColumnStates(Arrays.asList(array), false);
        this.refreshLayout();
    }

    /**
     * Returns early when every item is already selected, so no redundant event is sent; otherwise
     * it sends event type 13 itself after selecting everything.
     */
    public void selectAll() {
        if (this.table.getSelectionCount() == this.table.getItemCount()) {
            return;
        }
        this.table.selectAll();
        this.table.notifyListeners(SWT.Selection, null);
    }

    public void fireSelectionChanged() {
        this.table.notifyListeners(SWT.Selection, null);
    }

    /**
     * Returns null when no item is at the point or the point lies outside that item's cell in the
     * given column. columnIndex must be a valid column index, which is asserted.
     */
    @Nullable
    public IndexPair getRowAt(@NotNull final Point point, final int columnIndex) {
        final TableItem item = this.table.getItem(point);
        if (item == null) {
            return null;
        }
        Assertions.check(MathUtil.isBetween(0L, columnIndex, this.table.getColumnCount() - 1));
        final Rectangle bounds = item.getBounds(columnIndex);
        if (!bounds.contains(point)) {
            return null;
        }
        return new IndexPair(this.rows.get(this.table.indexOf(item)), bounds);
    }

    /**
     * On each hover, the hovered cell's ColumnSpec paints into a RichTextBuilder that becomes the
     * tip. Away from a cell the content is cleared, and the tip stays for 10000 time units.
     */
    public void setTooltip(@Nullable final Integer delay) {
        final HoverTip hoverTip = new HoverTip(this.table, delay);
        hoverTip.setDelay(10000);
        hoverTip.setOffset(this.table.getItemHeight());
        hoverTip.setProvider(point -> {
            final Quadruple cellAt = this.getCellAt(point);
            if (cellAt == null) {
                hoverTip.setContent(null);
            } else {
                final ColumnSpec columnSpec = (ColumnSpec) cellAt.second;
                final RichTextBuilder richTextBuilder = new RichTextBuilder();
                columnSpec.paint(cellAt.first, ((Integer) cellAt.third).intValue(), richTextBuilder);
                hoverTip.setContent(richTextBuilder);
            }
        });
    }

    /**
     * Returns row, column spec, the point's x in table coordinates and its y relative to the
     * item's top. Example: an item at y 40 and a point (120, 47) give third 120 and fourth 7.
     */
    @Nullable
    public Quadruple getCellAt(final Point point) {
        final TableItem item = this.table.getItem(point);
        if (item == null) {
            return null;
        }
        final int columnIndexAt = this.getColumnIndexAt(item, point);
        if (columnIndexAt < 0) {
            return null;
        }
        final TableColumn column = this.table.getColumn(columnIndexAt);
        final Object rowObject = this.getRowObject(item);
        final ColumnSpec columnDefinition = this.getColumnDefinition(column);
        return new Quadruple(rowObject, columnDefinition, point.x, point.y - item.getBounds().y);
    }

    /**
     * Nested calls are counted. Example: false, false, true, true reaches the table only as false
     * and then true. A true without a pending false fails the assertion.
     */
    public void setRedraw(final boolean redraw) {
        if (redraw) {
            Assertions.check(this.redrawSuspendCount > 0);
            --this.redrawSuspendCount;
            if (this.redrawSuspendCount > 0) {
                return;
            }
        } else {
            ++this.redrawSuspendCount;
            if (this.redrawSuspendCount > 1) {
                return;
            }
        }
        this.table.setRedraw(redraw);
    }

    @NotNull
    public Object getRowObject(final TableItem tableItem) {
        final Object data = tableItem.getData();
        return data;
    }

    public void setLocalizeHeaders(final boolean localizeHeaders) {
        this.localizeHeaders = localizeHeaders;
    }

    /**
     * Paints only while the table has no items and the supplied text is not empty. The text is
     * centered in the area below the header, with each offset clamped at 0. Example: width 300 and
     * text 120 wide gives x offset 90.
     */
    public void setEmptyText(final Supplier supplier) {
        this.table.addListener(SWT.Paint, event -> {
            if (this.getItemCount() != 0) {
                return;
            }
            final String text = (String) supplier.get();
            if (text.length() == 0) {
                return;
            }
            event.gc.setForeground(ThemeHelper.getColor("table.auxiliary.foregroundLight", event.display));
            final Rectangle clientArea = this.table.getClientArea();
            if (this.table.getHeaderVisible()) {
                final int headerHeight = this.table.getHeaderHeight();
                clientArea.y += headerHeight;
                clientArea.height -= headerHeight;
            }
            final Point textExtent = event.gc.textExtent(text, 3);
            event.gc.drawText(text, Math.max((clientArea.width - textExtent.x) / 2, 0) + clientArea.x, Math.max((clientArea.height - textExtent.y) / 2, 0) + clientArea.y, 3);
        });
    }

    /**
     * Sorts the current list in place and clears the items so they refill in the new order. The
     * previously selected row objects are then reselected, scrolling when the option is on.
     */
    private void resortRows() {
        final List selectedRows = this.getSelectedRows();
        this.rows.sort(this.sorter);
        this.table.clearAll();
        if (this.autoPack) {
            this.refreshLayout();
        }
        this.setSelectedRows((Collection) selectedRows, FilteredTree.scrollToSelectionOption.getValue());
    }

    /**
     * Builds one line per selected row, with tab-separated cell texts in on-screen column order.
     * Example: cells ["foo", " "] give "foo\n" with no trailing tab, while ["", "x"] give "\tx\n".
     */
    final void copySelectionToClipboard() {
        final List selectedRows = this.getSelectedRows();
        if (selectedRows.isEmpty()) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        final List columnStates = this.getColumnStates();
        for (final Object row : selectedRows) {
            int index = 0;
            final int size = columnStates.size();
            for (final ColumnSpec columnSpec : (List<ColumnSpec>) columnStates) {
                final String text = columnSpec.getText(row);
                // a blank value in the last column is omitted
                if (!text.trim().isEmpty() || index != size - 1) {
                    if (index > 0) {
                        sb.append('\t');
                    }
                    sb.append(text);
                }
                ++index;
            }
            sb.append('\n');
        }
        ScaleUtil.copyToClipboard(sb.toString(), this.table.getDisplay());
    }

    /**
     * On all platforms the erase event is adjusted. Off macOS, the foreground detail is also
     * removed for StretchColumn cells.
     */
    void onMeasureItem(final Event event) {
        if (Platform2.isWindows()) {
            // drop the hot-tracking flag
            event.detail &= ~0x20;
        }
        ScaleUtil.adjustEraseEvent(event);
        if (!Platform2.isMac() && this.getColumnDefinition(event.index) instanceof StretchColumn) {
            ScaleUtil.removeForegroundDetail(event);
        }
    }

    void onPaintItem(final Event event) {
        // The event index is checked against the column count before any column is looked up.
        final int index = event.index;
        final int columnCount = this.table.getColumnCount();
        if (index >= 0 && index < columnCount) {
            final Object row = this.getRowObject((TableItem) event.item);
            this.getColumnDefinition(index).onMouseDown(event, row);
        }
    }

    void onEraseItem(final Event event) {
        ScaleUtil.removeForegroundDetail(event);
        final Object row = this.getRowObject((TableItem) event.item);
        this.getColumnDefinition(event.index).onMouseUp(event, row);
    }

    /**
     * Fills a virtual item on demand. An index outside the current rows is ignored. Otherwise the
     * row is stored as the item's data, every live column fills its cell, and the item's bounds
     * are redrawn.
     */
    void onSetData(final Event event) {
        final int index = event.index;
        if (index < 0 || index >= this.rows.size()) {
            return;
        }
        final TableItem tableItem = (TableItem) event.item;
        final Object row = Assertions.notNull(this.rows.get(index));
        tableItem.setData(row);
        for (final TableColumn tableColumn : this.table.getColumns()) {
            this.getColumnDefinition(tableColumn).updateItem(tableItem, this.table.indexOf(tableColumn), row);
        }
        final Rectangle bounds = tableItem.getBounds();
        this.table.redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
    }

    private ColumnSpec getColumnDefinition(final int index) {
        return this.getColumnDefinition(this.table.getColumn(index));
    }

    /**
     * Makes the live TableColumns match the registry's visible columns. Example: live [A,B,C] and
     * visible [C,D,A]. B is disposed, then A gets index 0 and C index 1, D is created at index 2,
     * and the order becomes [1,2,0].
     */
    private void updateColumns() {
        this.setRedraw(false);
        try {
            final List visibleColumns = this.columns.getVisibleColumns();
            final ArrayList<TableColumn> removed = new ArrayList<TableColumn>();
            for (final TableColumn tableColumn : this.table.getColumns()) {
                if (visibleColumns.contains(this.getColumnDefinition(tableColumn))) {
                    continue;
                }
                removed.add(tableColumn);
            }
            // Removed columns leave the sort controller before they are disposed, so it never
            // holds a disposed column.
            if (this.sortController != null) {
                this.sortController.removeColumns(removed);
            }
            final Iterator<TableColumn> removedIterator = removed.iterator();
            while (removedIterator.hasNext()) {
                removedIterator.next().dispose();
            }
            // Indices are the creation positions of the columns that remain after disposal. New
            // columns are appended, so their index is the map size at insertion.
            final Map<ColumnSpec, Integer> columnIndices = new HashMap<>();
            final TableColumn[] tableColumns = this.table.getColumns();
            for (final TableColumn tableColumn : tableColumns) {
                columnIndices.put(this.getColumnDefinition(tableColumn), columnIndices.size());
            }
            boolean added = false;
            for (final ColumnSpec columnSpec : (List<ColumnSpec>) visibleColumns) {
                if (columnIndices.containsKey(columnSpec)) {
                    continue;
                }
                this.createColumn(columnSpec);
                added = true;
                columnIndices.put(columnSpec, columnIndices.size());
            }
            final int[] columnOrder = new int[visibleColumns.size()];
            int position = 0;
            final Iterator<ColumnSpec> visibleIterator = visibleColumns.iterator();
            while (visibleIterator.hasNext()) {
                columnOrder[position] = columnIndices.get(visibleIterator.next());
                ++position;
            }
            this.table.setColumnOrder(columnOrder);
            this.installLinkListeners();
            // New columns have empty cells in items that are already filled, so all items are
            // cleared to be fetched again.
            if (added) {
                this.table.clearAll();
            }
            this.updateColumnWidths();
        } finally {
            this.setRedraw(true);
        }
        if (this.onColumnsChanged != null) {
            this.onColumnsChanged.run();
        }
    }

    /**
     * Clears the sort and then adds columns in list order. A known spec with no live column is
     * skipped. An unknown id is skipped or throws, depending on ignoreUnknown; a throw leaves only
     * the columns added so far in the sort.
     */
    private void applyColumnStates(@NotNull final List list, final boolean ignoreUnknown) {
        Assertions.notNull(this.sortController);
        final Map<ColumnSpec, TableColumn> columnMap = this.getColumnMap();
        this.sortController.clear();
        for (final SortColumn sortColumn : (List<SortColumn>) list) {
            final ColumnSpec columnDefinition = this.findColumnDefinition(sortColumn.getColumnId());
            if (columnDefinition == null) {
                if (ignoreUnknown) {
                    continue;
                }
                throw new ActionException("unknown column ID " + sortColumn.getColumnId());
            } else {
                final TableColumn tableColumn = columnMap.get(columnDefinition);
                if (tableColumn == null) {
                    continue;
                }
                this.sortController.sortBy(tableColumn, sortColumn.isDescending());
            }
        }
        this.sortController.applySortIndicator();
    }

    private void setSelectedIndices(@NotNull final int[] selection) {
        this.table.setSelection(selection);
        this.fireUpdateListeners();
    }

    /**
     * Returns early when there is nothing to select and nothing selected. With scroll,
     * setSelection replaces the selection and scrolls it into view; otherwise deselectAll plus
     * select changes it without scrolling.
     */
    private void applySelection(final Collection collection, final boolean scroll) {
        if (collection.isEmpty() && this.table.getSelectionCount() == 0) {
            return;
        }
        final int[] rowIndices = this.getRowIndices(collection);
        if (scroll) {
            this.table.setSelection(rowIndices);
        } else {
            this.table.deselectAll();
            this.table.select(rowIndices);
        }
        this.applyFocusIndex();
        this.fireUpdateListeners();
    }

    /**
     * Moves the focus index to the first selected index through the reflected Windows method. A
     * failure is logged and switches the feature off for every instance.
     */
    private void applyFocusIndex() {
        if (FilteredTree.setFocusIndexMethod == null) {
            return;
        }
        final int selectionIndex = this.table.getSelectionIndex();
        if (selectionIndex < 0) {
            return;
        }
        try {
            FilteredTree.setFocusIndexMethod.invoke(this.table, selectionIndex);
        } catch (IllegalAccessException | InvocationTargetException ex) {
            FilteredTree.LOG.warn(ex.getMessage(), ex);
            FilteredTree.setFocusIndexMethod = null;
        }
    }

    /**
     * createColumn stores each spec under "miratra.columnDefinition"; a TableColumn without it
     * fails the assertion.
     */
    @NotNull
    private ColumnSpec getColumnDefinition(@NotNull final TableColumn tableColumn) {
        final ColumnSpec columnSpec = (ColumnSpec) Assertions.notNull((Object) tableColumn.getData("miratra.columnDefinition"));
        return columnSpec;
    }

    /**
     * Covers only live columns, so hidden specs have no entry.
     */
    private Map getColumnMap() {
        final Map<ColumnSpec, TableColumn> map = new HashMap<>();
        for (final TableColumn tableColumn : this.table.getColumns()) {
            map.put(this.getColumnDefinition(tableColumn), tableColumn);
        }
        return map;
    }

    /**
     * Searches all registered specs, hidden ones included, and returns the first whose id matches,
     * or null.
     */
    @Nullable
    private ColumnSpec findColumnDefinition(@NotNull final String id) {
        for (final ColumnSpec columnSpec : (Collection<ColumnSpec>) this.columns.getColumns()) {
            if (id.equals(columnSpec.getId())) {
                return columnSpec;
            }
        }
        return null;
    }

    private void runRefreshListeners() {
        final Iterator<Runnable> iterator = this.refreshListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().run();
        }
    }

    /**
     * The style is chosen from isSortable, and the header shows the translated id unless
     * localizeHeaders is off. The column can be resized only if resizing is enabled and the spec
     * is visible. onAttach here is paired with onDetach from the event type 12 listener.
     */
    @NotNull
    private TableColumn createColumn(@NotNull final ColumnSpec columnSpec) {
        final TableColumn tableColumn = new TableColumn(this.table, columnSpec.isSortable() ? SWT.RIGHT : SWT.LEFT);
        final String id = columnSpec.getId();
        tableColumn.setText(this.localizeHeaders ? Localizer.translateRequired(id, ElementKind.tableColumn, this.parent) : id);
        tableColumn.setData("miratra.columnDefinition", (Object) columnSpec);
        tableColumn.setMoveable(this.movableColumns);
        tableColumn.setResizable(this.resizableColumns && columnSpec.isVisible());
        columnSpec.onAttach(this);
        final Listener listener = event -> {
            if (event.type == SWT.Resize) {
                if (this.trackWidths) {
                    this.columns.getEntry(columnSpec).setWidth(tableColumn.getWidth(), ScaleUtil.getDpiFactor(this.table));
                }
            } else if (event.type == SWT.Dispose) {
                columnSpec.onDetach(this);
            }
        };
        // Widths are recorded from event type 11 only for resizable columns, and only once
        // trackWidths is on, converted through the current character width.
        if (tableColumn.getResizable()) {
            tableColumn.addListener(SWT.Resize, listener);
        }
        tableColumn.addListener(SWT.Dispose, listener);
        // A column joins the sort only when the tree is sortable and its spec supplies a
        // comparator.
        if (this.sortController != null) {
            final RowComparator comparator = columnSpec.getComparator();
            if (comparator != null) {
                this.sortController.addColumn(tableColumn, comparator);
            }
        }
        return tableColumn;
    }

    /**
     * Installs mouse handling at most once, when any registered column, hidden or not, is a
     * PointMapper.
     */
    private void installLinkListeners() {
        if (this.clickListener != null) {
            return;
        }
        for (final ColumnSpec columnSpec : (Collection<ColumnSpec>) this.columns.getColumns()) {
            if (columnSpec instanceof PointMapper) {
                this.installMouseListeners();
                break;
            }
        }
    }

    private void installMouseListeners() {
        if (this.clickListener != null) {
            return;
        }
        // One listener handles several event types. Type 5 shows the link cursor while a value is
        // under the pointer and type 7 resets it. Type 4 acts only for button 1, sending string
        // values to linkHandler.setValue and other values to a HyperlinkHandler.
        this.clickListener = event -> {
            if (event.type == SWT.MouseMove) {
                this.cursorHandler.onChanged(this.getValueAt(event.x, event.y) != null);
            } else if (event.type == SWT.MouseExit) {
                this.cursorHandler.onChanged(false);
            } else if (event.type == SWT.MouseUp) {
                if (event.button != 1) {
                    return;
                }
                final Object valueAt = this.getValueAt(event.x, event.y);
                if (valueAt == null) {
                    return;
                }
                if (this.linkHandler != null) {
                    if (valueAt instanceof String) {
                        this.linkHandler.setValue((String) valueAt, null);
                    } else if (this.linkHandler instanceof HyperlinkHandler) {
                        ((HyperlinkHandler) this.linkHandler).hyperlinkClicked(valueAt);
                    }
                }
            } else if (event.type == SWT.MenuDetect) {
                final Point control = this.table.toControl(event.x, event.y);
                final Object valueAt = this.getValueAt(control.x, control.y);
                if (this.linkHandler == null || !(valueAt instanceof String)) {
                    return;
                }
                PopupMenus.showFilledPopupAt(menuBuilder -> this.linkHandler.bindValue((String) valueAt, null, menuBuilder, this.table), event.x, event.y, this.table);
                event.doit = false;
            }
        };
        this.table.addListener(SWT.MouseExit, this.clickListener);
        this.table.addListener(SWT.MouseMove, this.clickListener);
        this.table.addListener(SWT.MouseUp, this.clickListener);
    }

    /**
     * Returns a value only for a cell in a PointMapper column whose mapper returns non-null. The
     * mapper gets the point relative to the cell: bounds at (200, 40) and a click at (215, 48)
     * give (15, 8).
     */
    @Nullable
    private Object getValueAt(final int x, final int y) {
        final Point point = new Point(x, y);
        final TableItem item = this.table.getItem(point);
        if (item == null) {
            return null;
        }
        final TableColumn[] columns = this.table.getColumns();
        if (columns.length == 0) {
            return null;
        }
        final int columnIndexAt = this.getColumnIndexAt(item, point);
        if (columnIndexAt < 0) {
            return null;
        }
        final ColumnSpec columnDefinition = this.getColumnDefinition(columns[columnIndexAt]);
        if (columnDefinition instanceof PointMapper) {
            final PointMapper pointMapper = (PointMapper) columnDefinition;
            final Object rowObject = this.getRowObject(item);
            final Rectangle bounds = item.getBounds(columnIndexAt);
            final Object value = pointMapper.map(rowObject, new Point(x - bounds.x, y - bounds.y));
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Scans columns in creation order and returns the first cell containing the point, or -1, for
     * example in the empty area after the last column.
     */
    private int getColumnIndexAt(@NotNull final TableItem tableItem, @NotNull final Point point) {
        for (int columnCount = this.table.getColumnCount(), i = 0; i < columnCount; ++i) {
            if (tableItem.getBounds(i).contains(point)) {
                return i;
            }
        }
        return -1;
    }

    private void installHeaderListener() {
        // The event comes in display coordinates and is mapped into the table. A point in the band
        // of header height starting at clientArea.y opens the header menu when enabled, and
        // otherwise nothing.
        this.table.addListener(SWT.MenuDetect, event -> {
            if (event.type == SWT.MenuDetect) {
                if (this.dragEnabled) {
                    ScaleUtil.adjustMenuDetectEvent(event);
                }
                final Point point = this.table.getDisplay().map(null, this.table, event.x, event.y);
                final Rectangle clientArea = this.table.getClientArea();
                // menu requested on the header row
                if (clientArea.y <= point.y && point.y < clientArea.y + this.table.getHeaderHeight()) {
                    if (this.headerMenuEnabled) {
                        PopupMenus.showFilledPopupAt(menuBuilder -> this.buildHeaderMenu(point, menuBuilder), event.x, event.y, this.table);
                    }
                    return;
                }
                // For row clicks, finish listeners run first, then the link popup. The context
                // menu provider is shown only if the link handling left doit true.
                this.fireUpdateListeners();
                if (this.clickListener != null) {
                    this.clickListener.handleEvent(event);
                    if (!event.doit) {
                        return;
                    }
                }
                if (this.contextMenuProvider != null) {
                    PopupMenus.showPopupAt(this.contextMenuProvider, new Point(event.x, event.y), this.table);
                }
            }
        });
    }

    /**
     * Lists one toggle item per column, visible columns first and then hidden ones. A copy-column
     * item is added only while rows are selected, and it uses the point where the menu was opened.
     */
    private void buildHeaderMenu(final Point point, final MenuBuilder menuBuilder) {
        final Iterator<String> visibleIterator = this.columnState.getVisibleIds().iterator();
        while (visibleIterator.hasNext()) {
            this.addColumnMenuItem(visibleIterator.next(), true, menuBuilder);
        }
        final Iterator<String> hiddenIterator = this.columnState.getHiddenIds().iterator();
        while (hiddenIterator.hasNext()) {
            this.addColumnMenuItem(hiddenIterator.next(), false, menuBuilder);
        }
        if (this.getSelectionCount() > 0) {
            menuBuilder.refreshSeparator();
            menuBuilder.addItem(new CopyColumnAction(this, "Copy Selection in Column", point));
        }
    }

    private void addColumnMenuItem(final String id, final boolean visible, final MenuBuilder menuBuilder) {
        // FixedColumn specs get no toggle entry; an id with no registered spec fails the
        // assertion.
        if ((ColumnSpec) Assertions.notNull(this.findColumnDefinition(id)) instanceof FixedColumn) {
            return;
        }
        menuBuilder.addItem(new ToggleColumnAction(this, id, visible, id));
    }

    /**
     * Does nothing when a fixed columnLayout is set. Leading rows are redrawn before packing only
     * once rows have been loaded.
     */
    private void refreshLayout() {
        if (this.columnLayout != null) {
            return;
        }
        if (this.trackWidths) {
            this.redrawVisibleRows();
        }
        this.packColumnsToContent();
    }

    /**
     * Fits every live column to its content with redraw suspended. On Linux the first column gets
     * 5 extra pixels, and widths are recorded only once trackWidths is on.
     */
    private void packColumnsToContent() {
        this.setRedraw(false);
        try {
            boolean first = true;
            final TableColumn[] columns = this.table.getColumns();
            for (int i = 0; i < columns.length; ++i) {
                final TableColumn tableColumn = columns[i];
                tableColumn.pack();
                int width = tableColumn.getWidth();
                if (first) {
                    if (Platform2.isLinux()) {
                        width += 5;
                        tableColumn.setWidth(width);
                    }
                    first = false;
                }
                if (this.trackWidths) {
                    this.columns.getEntry(this.getColumnDefinition(tableColumn)).setWidth(width, ScaleUtil.getDpiFactor(this.table));
                }
            }
        } finally {
            this.setRedraw(true);
        }
    }

    private void updateColumnWidths() {
        this.redrawVisibleRows();
        this.applyColumnWidths();
    }

    /**
     * A stored positive width is applied as it is. A zero or negative width, or any FixedColumn,
     * is packed and the result stored. Example for a Linux StretchColumn with charWidth 7: packed
     * 20 and old 0 give 20, which is under 35, so the column becomes 350.
     */
    private void applyColumnWidths() {
        final int charWidth = ScaleUtil.getCharWidth(this.table);
        final TableColumn[] columns = this.table.getColumns();
        for (int i = 0; i < columns.length; ++i) {
            final TableColumn tableColumn = columns[i];
            final ColumnSpec columnDefinition = this.getColumnDefinition(tableColumn);
            final ColumnEntry entry = this.columns.getEntry(columnDefinition);
            final int width = entry.getWidth(ScaleUtil.getDpiFactor(this.table));
            if (width <= 0 || columnDefinition instanceof FixedColumn) {
                final int oldWidth = tableColumn.getWidth();
                tableColumn.pack();
                int newWidth = tableColumn.getWidth();
                if (Platform2.isLinux() && columnDefinition instanceof StretchColumn) {
                    final int packedWidth = newWidth;
                    newWidth = Math.max(oldWidth, packedWidth);
                    if (newWidth < 5 * charWidth) {
                        newWidth = 50 * charWidth;
                    }
                    if (packedWidth != newWidth) {
                        tableColumn.setWidth(newWidth);
                    }
                }
                if (FilteredTree.LOG.isDebugEnabled()) {
                    FilteredTree.LOG.debug(columnDefinition.getId() + " : " + newWidth);
                }
                entry.setWidth(newWidth, ScaleUtil.getDpiFactor(this.table));
            } else {
                tableColumn.setWidth(width);
            }
        }
    }

    /**
     * Redraws all rows, or with resizable columns only the first minRowCountToLoad of them. With
     * the default of 50 and 1000 rows, 50 are redrawn.
     */
    private void redrawVisibleRows() {
        final List rows = this.getRows();
        if (rows.isEmpty()) {
            return;
        }
        int count = rows.size();
        if (this.resizableColumns) {
            count = Math.min(FilteredTree.minRowCountToLoad, count);
        }
        for (int i = 0; i < count; ++i) {
            final Rectangle bounds = this.table.getItem(i).getBounds();
            this.table.redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
        }
    }

    /**
     * Compares specs by identity and returns null for a spec that has no live column.
     */
    @Nullable
    private TableColumn findColumn(@NotNull final ColumnSpec columnSpec) {
        for (final TableColumn tableColumn : this.table.getColumns()) {
            if (this.getColumnDefinition(tableColumn) == columnSpec) {
                return tableColumn;
            }
        }
        return null;
    }

    // uses the native Cocoa table view to turn on striped rows
    private void enableAlternatingRowColors(final Table table) {
        // Reads the public "view" field of the table's runtime class and invokes the NSTableView
        // setter on it by reflection. Any failure is only logged, and the table works without
        // alternating colors.
        try {
            final Class<?> tableClass = ((Object) table).getClass();
            final Field field = tableClass.getField("view");
            field.setAccessible(true);
            final Object value = field.get(table);
            tableClass.getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.NSTableView").getDeclaredMethod("setUsesAlternatingRowBackgroundColors", Boolean.TYPE).invoke(value, Boolean.TRUE);
        } catch (Exception ex) {
            FilteredTree.LOG.error("Could not enable alternative row background colors", ex);
        }
    }

    /**
     * Iterates over an array copy, so a listener may add or remove finish listeners while they
     * run.
     */
    void fireUpdateListeners() {
        if (this.updateDepth > 0) {
            return;
        }
        for (final Runnable runnable : this.finishListeners.toArray(new Runnable[0])) {
            runnable.run();
        }
    }

    /**
     * Rows not in the list are dropped and the array is trimmed: three rows with one missing give
     * two indices. The indices follow the collection's iteration order, and equal rows map to the
     * same first index.
     */
    private int[] getRowIndices(final Collection collection) {
        final int[] array = new int[collection.size()];
        int count = 0;
        for (final Object row : collection) {
            final int index = this.indexOf(row);
            if (index < 0) {
                continue;
            }
            array[count] = index;
            ++count;
        }
        if (count < array.length) {
            final int[] trimmed = new int[count];
            System.arraycopy(array, 0, trimmed, 0, count);
            return trimmed;
        }
        return array;
    }

    private int indexOf(final Object o) {
        return this.rows.indexOf(o);
    }

    static {
        scrollToSelectionOption = new @QPropDescB(key = "table.scrollToSelection", def = true, needsRestart = false, desc = "By default, the table scrolls to selection, e.g. after resorting. To disable that behavior, set this option to `false`.") ScrollToSelectionOption();
        copySelectionWithCtrlC = new @QPropDescB(key = "table.copySelectionWithCtrlC", def = true, desc = "This option defines whether Ctrl+C or Cmd+C is used for copying selected rows for all table controls.") CopySelectionOption().getValue();
        // On Windows, the private Table method setFocusIndex(int) is looked up once. If it is
        // missing, the error is logged and the field stays null, so applyFocusIndex does nothing.
        if (Platform2.isWindows()) {
            try {
                (FilteredTree.setFocusIndexMethod = Table.class.getDeclaredMethod("setFocusIndex", Integer.TYPE)).setAccessible(true);
            } catch (NoSuchMethodException ex) {
                FilteredTree.LOG.error(ex.getMessage(), ex);
            }
        }
    }
}
