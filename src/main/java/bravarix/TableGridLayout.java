/*
 * Lays out the controls of one SWT composite in a table of rows and columns, each declared up
 * front as fixed, grow or fill with an optional base size. Controls, and nested tables that share
 * the same composite, are placed into cells and carry a CellData. Single-cell items are also
 * registered with their row and column entry, while items spanning several cells are measured
 * separately and widen only the grow or fill entries they cover. computeSize refreshes child sizes
 * and then caches a preferred and a minimum total size; layout refreshes children, turns minimum
 * sizes plus spare space into boundary positions, and sets each control's bounds, recursing into
 * nested tables. Rows, columns and placements must exist before layout runs, and every child of
 * the composite must have been placed, or looking up its CellData fails.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TableGridLayout {
    /**
     * Receives trace messages from computeSize, layout, updateChildren and setControlBounds when
     * debug is true.
     */
    private static final Logger log = LoggerFactory.getLogger("q.layout.tableGrid");
    /**
     * Shared stateless sizers let computeSizes, computeMaxSize and distributeSpan run the same
     * code for columns (x) and rows (y).
     */
    private static final SizeFunction widthSizer = new WidthSizer();
    private static final SizeFunction heightSizer = new HeightSizer();

    /**
     * Column and row specs (GridEntry) in declaration order; an entry's index is the number passed
     * to place and stored in CellData.
     */
    private final List columns;
    private final List rows;

    /** list of Control objects */
    private final List children;
    /**
     * The only composite this table arranges; every placed control and nested table must belong to
     * it.
     */
    private final Composite composite;

    /**
     * When true, invisible controls add nothing to a row's or column's content size in
     * computeMaxSize, though layoutChildren still sets their bounds.
     */
    private final boolean skipInvisible;
    /**
     * Integer factor applied to the UiMetrics defaults used by the addPixel helpers; it is read
     * once in the constructor.
     */
    private final int dpiScale;

    /** key is a nested TableGridLayout; value is its CellData */
    private Map spannedChildren;
    /**
     * Checked only when this table is nested in another: when false, it adds nothing to the
     * minimum size of the row or column it occupies alone.
     */
    private boolean includeInLayout;
    /**
     * Both caches include the outer margins; they are null until updateSizes first runs, and are
     * recomputed only when missing or when a flush is requested.
     */
    private Point cachedPreferredSize;
    private Point cachedMinimumSize;
    private boolean debug;

    /**
     * Builds the standard three-column table for a field and installs it on the parent composite
     * of the field's control.
     */
    public static void applyLayout(@NotNull LabeledField field) {
        TableGridLayout.createFor(field).install();
    }

    /**
     * Unlike the public constructor, both create methods install the layout on the composite
     * immediately.
     */
    public static TableGridLayout create(@NotNull Composite composite) {
        return create(composite, false);
    }

    public static TableGridLayout create(@NotNull Composite composite, boolean skipInvisible) {
        TableGridLayout layout = new TableGridLayout(composite, skipInvisible);
        layout.install();
        return layout;
    }

    /**
     * Builds a one-row table without installing it: column 0 is sized by its content, column 1 is
     * fixed at the icon size times dpiScale, and column 2 grows. place2 puts the field's aux
     * control in column 0 and its main control two columns to the right, in column 2, so column 1
     * stays an empty fixed-width gap.
     */
    @NotNull
    public static TableGridLayout createFor(@NotNull LabeledField field) {
        TableGridLayout layout = new TableGridLayout(field.getControl().getParent());
        layout.addColumn();
        layout.addPixelColumn2();
        layout.addGrowColumn();
        layout.place2(field, layout.addRow(), 0);
        return layout;
    }

    /**
     * Creates a layout for the composite
     *
     * @param composite for layout
     */
    public TableGridLayout(@NotNull Composite composite) {
        // Does not install itself; call install() before the composite is laid out.
        this(composite, false);
    }

    /**
     * Creates a layout for the composite
     *
     * @param composite for layout
     * @param skipInvisible skip controls that are not visible
     */
    private TableGridLayout(@NotNull Composite composite, boolean skipInvisible) {
        // A new table has no rows or columns; each addRow or addColumn call appends one entry and
        // returns its index.
        columns = new ArrayList();
        rows = new ArrayList();
        children = new ArrayList();
        spannedChildren = Collections.emptyMap();
        includeInLayout = true;

        // Construction must happen on the UI thread.
        UiThread.assertUiThread();
        this.composite = composite;
        this.skipInvisible = skipInvisible;
        dpiScale = ScaleUtil.getDpiFactor(composite);
    }

    // adds itself to its composite as a layout manager
    public void install() {
        // Wraps this table in a GridLayoutAdapter and sets that as the composite's layout.
        installLayout(this, composite);
    }

    /**
     * Returns -1 while no columns have been added.
     */
    public int lastColumnIndex() {
        return columns.size() - 1;
    }

    /**
     * Returns -1 while no rows have been added.
     */
    public int lastRowIndex() {
        return rows.size() - 1;
    }

    public int addRow() {
        return addRow(0);
    }

    /**
     * A size of 0 or less makes the row as tall as its tallest single-row item, whatever the
     * stretch mode; a positive size on a fixed row is used as is, ignoring content.
     */
    public int addRow(int size) {
        return addRow(size, null);
    }

    public int addRow(int size, @Nullable Gap gap) {
        return addRowSpec(size, StretchMode.FIXED, gap);
    }

    public int addGrowRow() {
        return addGrowRow(0);
    }

    public int addGrowRow(int size) {
        return addGrowRow(size, null);
    }

    /**
     * A grow row is at least size tall, or taller if its content needs it, and grow rows alone
     * share leftover height in distributeExtra.
     */
    public int addGrowRow(int size, @Nullable Gap gap) {
        return addRowSpec(size, StretchMode.GROW, gap);
    }

    public int addFillRow() {
        return addFillRow(0);
    }

    public int addFillRow(int size) {
        return addFillRow(size, null);
    }

    /**
     * A fill row is sized like a grow row but gets no leftover height; it widens only to fit an
     * item spanning several rows, and then only when that span contains no grow row.
     */
    public int addFillRow(int size, @Nullable Gap gap) {
        return addRowSpec(size, StretchMode.FILL, gap);
    }

    /**
     * A fixed row as tall as the default vertical spacing times dpiScale; for example, a spacing
     * of 4 at factor 2 gives 8 pixels.
     */
    public int addPixelRow() {
        return addRow(UiMetrics.getDefault().getVerticalSpacing() * dpiScale);
    }

    /**
     * A fixed row as tall as the default row height times dpiScale.
     */
    public int addPixelRow2() {
        return addRow(UiMetrics.getDefault().getRowHeight() * dpiScale);
    }

    /**
     * The column methods follow the same size and stretch rules as the matching row methods.
     */
    public int addColumn() {
        return addColumn(0);
    }

    public int addColumn(int size) {
        return addColumn(size, null);
    }

    public int addColumn(int size, @Nullable Gap gap) {
        return addColumnSpec(size, StretchMode.FIXED, gap);
    }

    public int addGrowColumn() {
        return addGrowColumn(0);
    }

    public int addGrowColumn(int size) {
        return addGrowColumn(size, null);
    }

    public int addGrowColumn(int size, @Nullable Gap gap) {
        return addColumnSpec(size, StretchMode.GROW, gap);
    }

    public int addFillColumn() {
        return addFillColumn(0);
    }

    public int addFillColumn(int size) {
        return addFillColumn(size, null);
    }

    public int addFillColumn(int size, @Nullable Gap gap) {
        return addColumnSpec(size, StretchMode.FILL, gap);
    }

    public int addPixelColumn() {
        return addColumn(UiMetrics.getDefault().getHorizontalSpacing() * dpiScale);
    }

    public int addPixelColumn2() {
        return addColumn(UiMetrics.getDefault().getIconSize() * dpiScale);
    }

    /**
     * A fill column whose base width is the maximum menu width times dpiScale, so content can make
     * it wider but never narrower.
     */
    public int addPixelFillColumn() {
        return addFillColumn(UiMetrics.getDefault().getMaxMenuWidth() * dpiScale);
    }

    /**
     * One cell, with all four grab and fill flags set.
     */
    public void place(@NotNull Control control, int row, int column) {
        place(control, row, column, 1, 1, true, true, true, true);
    }

    public void place(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        place(control, row, column, rowSpan, columnSpan, true, true, true, true);
    }

    public void place(@NotNull Control control, int row, int column,
                      boolean horizontalGrab, boolean verticalGrab,
                      boolean horizontalFill, boolean verticalFill) {
        place(control, row, column, 1, 1,
                horizontalGrab, verticalGrab, horizontalFill, verticalFill);


    }

    public void place(@NotNull Control control, int row, int column, int rowSpan,
                      int columnSpan, boolean horizontalGrab, boolean verticalGrab,
                      boolean horizontalFill, boolean verticalFill) {

        // Preconditions: the UI thread, a control that is a child of this composite, and a control
        // with no layout data yet, so each control can be placed only once.
        UiThread.assertUiThread();
        Assertions.check(control.getParent() == composite);
        Assertions.check(control.getLayoutData() == null);

        // Checks the end of the covered range: column 2 with span 2 needs 4 columns, and fewer
        // throws ObjectMissingException before any state changes.
        if (column + columnSpan > columns.size()) {
            throw new ObjectMissingException("Not enough columns defined."
              + " Available: " + columns.size() + ", required: " + (column + columnSpan));
        }
        if (row + rowSpan > rows.size()) {
            throw new ObjectMissingException("Not enough rows defined."
              + " Available: " + rows.size() + ", required: " + (row + rowSpan));
        }

        // Only single-cell items join their column or row entry and so drive that entry's content
        // size; spanning items are handled by distributeSpan instead.
        if (columnSpan == 1) {
            getColumn(column).addControl(control);
        }
        if (rowSpan == 1) {
            getRow(row).addControl(control);
        }

        // children keeps placement order, which is the order bounds are set in.
        children.add(control);
        // This CellData is what getLayoutData, sortTabList and all measuring code read back later.
        control.setLayoutData(new CellData(row, column, rowSpan, columnSpan,
                horizontalGrab, verticalGrab, horizontalFill, verticalFill));
    }

    /**
     * Places only the field's aux control, with vertical grab and fill but no horizontal grab or
     * fill.
     */
    public void place(@NotNull LabeledField field, int row, int column) {
        place(field.getAuxControl(), row, column, 1, 1, false, true, false, true);
    }

    public void place2(@NotNull LabeledField field, int row, int column) {
        place(field, row, column, 1, 1);
    }

    /**
     * The aux control gets one cell at column and the main control starts at column + 2 with the
     * given spans, so at least column + 2 + columnSpan columns must exist.
     */
    public void place(@NotNull LabeledField field, int row, int column, int rowSpan, int columnSpan) {
        placeSpanned(field, row, column, columnSpan, rowSpan, field.fillVertically());
    }

    public void place(@NotNull ControlRef ref, int row, int column) {
        place(ref, row, column, 1, 1);
    }

    /**
     * Grabs vertically only and fills in neither direction.
     */
    public void place(@NotNull ControlRef ref, int row, int column, int rowSpan, int columnSpan) {
        place(ref.getControl(), row, column, rowSpan, columnSpan, false, true, false, false);
    }

    /**
     * Sets every flag except vertical fill.
     */
    public void place(@NotNull ControlSpec spec, int row, int column, int rowSpan, int columnSpan) {
        place(spec.getControl(), row, column, rowSpan, columnSpan, true, true, true, false);
    }

    public void place(@NotNull TableGridLayout layout, int row, int column) {
        place(layout, row, column, 1, 1, true, true, true, true);
    }

    public void place(@NotNull TableGridLayout layout, int row, int column, int rowSpan, int columnSpan) {
        place(layout, row, column, rowSpan, columnSpan, true, true, true, true);
    }

    public void place(@NotNull TableGridLayout layout, int row, int column, int rowSpan, int columnSpan,
                      boolean horizontalGrab, boolean verticalGrab, boolean horizontalFill, boolean verticalFill) {
        // A nested table must arrange the same composite, because its controls are children of
        // that composite and get their bounds from its own layoutChildren call inside this table's
        // cell. Each nested table can be placed only once.
        UiThread.assertUiThread();
        Assertions.check(layout.composite == composite);
        Assertions.check(spannedChildren.get(layout) == null);

        if (column + columnSpan > columns.size()) {
            throw new ObjectMissingException("Not enough columns defined."
              + " Available: " + columns.size() + ", required: " + (column + columnSpan));
        }
        if (row + rowSpan > rows.size()) {
            throw new ObjectMissingException("Not enough rows defined."
              + " Available: " + rows.size() + ", required: " + (row + rowSpan));
        }

        // As with controls, only single-cell nested tables join the entry; spanning ones are
        // measured from their cached sizes.
        if (columnSpan == 1) {
            getColumn(column).addLayout(layout);
        }
        if (rowSpan == 1) {
            getRow(row).addLayout(layout);
        }

        // Replaces the shared empty map on first use; see the field.
        if (spannedChildren.isEmpty()) {
            spannedChildren = new HashMap();
        }
        spannedChildren.put(layout, new CellData(row, column, rowSpan, columnSpan,
                horizontalGrab, verticalGrab, horizontalFill, verticalFill));
    }

    /**
     * Reorders the composite's tab list by the row, then the column, of each control's CellData.
     * Every control in the tab list must have been placed, since a missing CellData throws.
     * Arrays.sort on objects is stable, so two controls in the same cell keep their previous
     * order.
     */
    public void sortTabList() {
        Control[] controls = composite.getTabList();
        Arrays.sort(controls, (o1, o2) -> {
            CellData data1 = getLayoutData(o1);
            CellData data2 = getLayoutData(o2);

            int compare = CompareUtil.compare(data1.getRow(), data2.getRow());
            if (compare != 0)
                return compare;
            return CompareUtil.compare(data1.getColumn(), data2.getColumn());
        });
        composite.setTabList(controls);
    }

    /**
     * Fills either cache when it is missing, or both when requireAllSizes is true; the preferred
     * size is computed first.
     */
    private void updateSizes(boolean requireAllSizes) {
        if (cachedPreferredSize == null || requireAllSizes)
            cachedPreferredSize = calculateSize(false);
        if (cachedMinimumSize == null || requireAllSizes)
            cachedMinimumSize = calculateSize(true);
    }

    /**
     * Adds per-entry content sizes, widened for spanning items, to the outer margins. For example,
     * columns measured [40, 0, 60] with left and right margins of 5 give a width of 110. Spanning
     * nested tables are read from their caches, so their updateSizes must already have run, as
     * updateChildren ensures.
     */
    private Point calculateSize(boolean minimal) {
        int[] widths = computeSizes(columns, widthSizer, minimal);
        int[] heights = computeSizes(rows, heightSizer, minimal);

        for (Object child : children) {
            Control control = (Control) child;
            CellData layoutData = getLayoutData(control);

            int column = layoutData.getColumnSpan();
            // A control spanning three columns that needs 150 while those columns sum to 120 adds
            // the missing 30 to their grow entries, or to their fill entries when none grows.
            if (column > 1) {
                int fix = layoutData.getColumn();
                distributeSpan(widthSizer.measure(getControlSize(control)), columns, fix, column, widths);
            }
            int row = layoutData.getRowSpan();
            if (row > 1) {
                int fix = layoutData.getRow();
                distributeSpan(heightSizer.measure(getControlSize(control)), rows, fix, row, heights);
            }
        }
        // Nested tables contribute their cached size of the same kind, minimal or preferred.
        for (Object o : spannedChildren.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            TableGridLayout controlLayout = ((TableGridLayout) entry.getKey());
            CellData layoutData = ((CellData) entry.getValue());

            int column = layoutData.getColumnSpan();
            if (column > 1) {
                int fix = layoutData.getColumn();
                distributeSpan(widthSizer.measure(controlLayout.getCachedSize(minimal)), columns, fix, column, widths);
            }
            int row = layoutData.getRowSpan();
            if (row > 1) {
                int fix = layoutData.getRow();
                distributeSpan(heightSizer.measure(controlLayout.getCachedSize(minimal)), rows, fix, row, heights);
            }
        }
        Insets margins = computeMargins();
        return new Point(sum(widths) + margins.left + margins.right,
          sum(heights) + margins.top + margins.bottom);
    }

    /**
     * Returns null until this table's updateSizes has run.
     */
    private Point getCachedSize(boolean minimal) {
        return minimal ? cachedMinimumSize : cachedPreferredSize;
    }

    /**
     * Outer margins come from the insets of placed controls that touch an edge: the largest left
     * inset among controls in column 0, the largest right inset among controls whose span ends at
     * the last column, and likewise for top and bottom. Nested tables contribute nothing. For
     * example, left insets of 2 and 5 in column 0 give 5.
     */
    private Insets computeMargins() {
        int marginWidth = 0;
        int marginHeight = 0;
        int right = 0;
        int bottom = 0;

        for (Object child : children) {
            Control control = (Control) child;
            CellData layoutData = getLayoutData(control);
            Insets controlMargins = LayoutUtil.getInset(control);

            int column = layoutData.getColumn();
            int colspan = layoutData.getColumnSpan();

            if (column == 0) {
                marginWidth = Math.max(marginWidth, controlMargins.left);
            }
            // A control starting at column 1 with span 2 in a three-column table touches the right
            // edge.
            if (column + colspan == columns.size()) {
                right = Math.max(right, controlMargins.right);
            }
            int row = layoutData.getRow();
            int rowspan = layoutData.getRowSpan();

            if (row == 0) {
                marginHeight = Math.max(marginHeight, controlMargins.top);
            }
            if (row + rowspan == rows.size()) {
                bottom = Math.max(bottom, controlMargins.bottom);
            }
        }

        return new Insets(marginWidth, marginHeight, right, bottom);
    }

    /**
     * Recomputes only when flushing or when nothing is cached. updateChildren must run before
     * updateSizes so that control sizes and nested caches are fresh. The recompute path returns
     * the cached Point itself, while the cached path returns a new copy.
     */
    final Point computeSize(Composite composite, boolean flushCache) {

        if (debug) {
            log.debug("computeSize");
        }

        if (flushCache || cachedPreferredSize == null) {
            updateChildren(composite, flushCache);
            updateSizes(flushCache);
            if (debug) {
                log.debug("computeSize: " + cachedPreferredSize);
            }
            return cachedPreferredSize;
        }
        return new Point(cachedPreferredSize.x, cachedPreferredSize.y);
    }

    /**
     * Lays out within the composite's client area. Child sizes are refreshed with the given flush
     * flag, but this table's own cached totals are not recomputed here.
     */
    final void layout(Composite composite, boolean flushCache) {
        Rectangle clientArea = composite.getClientArea();

        if (debug) {
            log.debug("layout: " + clientArea);
        }

        updateChildren(composite, flushCache);

        layoutChildren(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
    }

    /**
     * Shrinks the given rectangle by the outer margins, turns column and row sizes into boundary
     * positions, and sets each control's bounds. Each nested table then receives the rectangle
     * between its cell's boundaries and repeats the same steps for its own controls.
     */
    private void layoutChildren(int parentX, int parentY, int parentWidth, int parentHeight) {
        Insets margins = computeMargins();

        parentX += margins.left;
        parentY += margins.top;
        parentWidth -= margins.left + margins.right;
        parentHeight -= margins.top + margins.bottom;

        int[] x = computeColumnPositions(parentWidth, parentX);
        int[] y = computeRowPositions(parentHeight, parentY);
        for (Object child : children) {
            setControlBounds((Control) child, x, y);
        }

        for (Object o : spannedChildren.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            TableGridLayout child = ((TableGridLayout) entry.getKey());
            CellData data = (CellData) entry.getValue();

            parentX = x[data.getColumn()];
            parentY = y[data.getRow()];

            // The boundary arrays hold one more element than there are entries, so column + span
            // indexes the right edge: column 1 with span 2 gives x[3] - x[1].
            int spanWidth = x[data.getColumn() + data.getColumnSpan()] - parentX;
            int spanHeight = y[data.getRow() + data.getRowSpan()] - parentY;
            child.layoutChildren(parentX, parentY, spanWidth, spanHeight);
        }
    }

    private boolean resetControl(Control control) {
        if (control.getLayoutData() == null)
            return false;

        CellData layoutData = getLayoutData(control);
        layoutData.reset();
        return true;
    }

    /**
     * The returned index is the row number that place expects.
     */
    private int addRowSpec(int size, StretchMode stretch, @Nullable Gap gap) {
        UiThread.assertUiThread();
        if (stretch == null)
            throw new NullPointerException("stretchValue must not be null");
        rows.add(new GridEntry(size, stretch, gap));
        return rows.size() - 1;
    }

    private int addColumnSpec(int size, StretchMode stretch, @Nullable Gap gap) {
        UiThread.assertUiThread();
        columns.add(new GridEntry(size, stretch, gap));
        return columns.size() - 1;
    }

    /**
     * The aux control takes one cell at column, and the main control starts two columns to the
     * right. Its first and third flags are true only when it spans more than one row.
     */
    private void placeSpanned(@NotNull LabeledField field, int row, int column, int colspan, int rowspan, boolean horizontalFill) {
        place(field, row, column);
        column += 2;
        boolean verticalFill = rowspan > 1;
        place(field.getControl(), row, column, rowspan, colspan, verticalFill, true, verticalFill, horizontalFill);
    }

    /**
     * Drops disposed and reparented controls from children, then refreshes the stored size of
     * every current child of the composite, including the controls of nested tables, since they
     * share it. A child with no CellData makes getLayoutData throw, so each one must be placed
     * first. Finally each nested table fills its caches, which calculateSize and the position
     * methods read.
     */
    private void updateChildren(Composite composite, boolean flushCache) {
        /*
         * remove disposed or reparented controls
         */
        children.removeIf(o -> {
            Control child = (Control) o;
            return child.isDisposed() || child.getParent() != composite;
        });
        for (Object o : composite.getChildren()) {
            Control control = (Control) o;
            CellData data = getLayoutData(control);
            data.updateSize(control, flushCache);
            if (debug) {
                log.debug(" " + DebugFlags.describe(control) + " at column=" + data.getColumn() + "/row=" + data.getRow()
                  + ": " + data.getDefaultSize());
            }
        }
        for (Object o : spannedChildren.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            TableGridLayout child = (TableGridLayout) entry.getKey();
            child.updateSizes(flushCache);
            if (debug) {
                CellData data = (CellData) entry.getValue();
                log.debug(" " + DebugFlags.describe(child) + " at column=" + data.getColumn() + "/row=" + data.getRow()
                  + ": " + child.cachedPreferredSize);
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index that has not been added.
     */
    private GridEntry getColumn(int column) {
        return (GridEntry) columns.get(column);
    }

    private GridEntry getRow(int row) {
        return (GridEntry) rows.get(row);
    }

    /**
     * Gives the space beyond the summed sizes to grow entries in equal shares, truncated to int;
     * fill and fixed entries keep their size. With extra 300, sizes [50, 100, 50] and only index 1
     * growing, the share is 100 and the sizes become [50, 200, 50]. When space is short the share
     * is negative and Math.max leaves every size unchanged, so nothing shrinks. The remainder is
     * dropped: 101 spare pixels over two grow entries add 50 to each.
     */
    private void distributeExtra(int extra, int[] sizes, List entries) {
        int numGrow = countGrowEntries(entries);
        if (numGrow == 0)
            return;
        int totalSize = 0;
        for (int size : sizes) {
            totalSize += size;
        }
        double available = (double) (extra - totalSize) / numGrow;
        int i = 0;
        for (Object o : entries) {
            GridEntry entry = (GridEntry) o;
            boolean grow = entry.getStretch() == StretchMode.GROW;
            sizes[i] = Math.max(sizes[i] + (int) (available * (grow ? 1 : 0)), sizes[i]);
            i++;
        }
    }

    /**
     * Gives one size per entry. A positive size on a fixed entry is used unchanged; on a grow or
     * fill entry it is a lower bound against the largest single-cell content; a size of 0 or less
     * means content only. For example, a grow column of size 80 holding controls 60 and 95 wide
     * gets 95.
     */
    private int[] computeSizes(List entries, SizeFunction sizer, boolean minimal) {
        int[] result = new int[entries.size()];
        int i = 0;
        for (Object o : entries) {
            GridEntry entry = (GridEntry) o;
            int entrySize = entry.getSize();
            if (entrySize > 0) {
                if (entry.getStretch() == StretchMode.FIXED) {
                    result[i] = entrySize;
                } else {
                    int maxSize = computeMaxSize(entry, sizer, minimal);
                    result[i] = Math.max(entrySize, maxSize);
                }
            } else {
                result[i] = computeMaxSize(entry, sizer, minimal);
            }
            i++;
        }
        return result;
    }

    /**
     * Returns the largest measured dimension among the entry's single-cell controls and nested
     * tables, or 0 for an empty entry. Each control's stored size is refreshed, without flushing,
     * before it is measured. Nested tables fill any missing caches first; when minimal is true and
     * includeInLayout is false, the nested table is skipped.
     */
    private int computeMaxSize(GridEntry entry, SizeFunction sizer, boolean minimal) {
        int result = 0;
        Iterator controls = entry.getControls();
        while (controls.hasNext()) {
            Control control = (Control) controls.next();
            if (skipInvisible && !control.getVisible()) {
                continue;
            }
            getLayoutData(control).updateSize(control, false);
            result = Math.max(sizer.measure(getControlSize(control)), result);
        }
        Iterator layouts = entry.getNestedLayouts();
        while (layouts.hasNext()) {
            TableGridLayout layout = (TableGridLayout) layouts.next();
            layout.updateSizes(false);
            if (minimal && !layout.includeInLayout) {
                continue;
            }
            result = Math.max(sizer.measure(layout.getCachedSize(minimal)), result);
        }
        return result;
    }

    /**
     * Always starts from minimum column widths, widens them for spanning controls and nested
     * tables, then hands any width beyond their sum to grow columns and returns boundaries
     * starting at tableX. Spanning nested tables read cachedMinimumSize, which updateChildren
     * fills earlier in layout.
     */
    private int[] computeColumnPositions(int availableWidth, int tableX) {
        int[] widths = computeSizes(columns, widthSizer, true);
        for (Object child : children) {
            Control control = (Control) child;
            CellData layoutData = getLayoutData(control);

            int column = layoutData.getColumnSpan();
            if (column > 1) {
                distributeSpan(widthSizer.measure(getControlSize(control)),
                  columns, layoutData.getColumn(), column, widths);
            }
        }
        for (Object o : spannedChildren.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            TableGridLayout child = (TableGridLayout) entry.getKey();
            CellData layoutData = (CellData) entry.getValue();

            int column = layoutData.getColumnSpan();
            if (column > 1) {
                distributeSpan(widthSizer.measure(child.cachedMinimumSize),
                  columns, layoutData.getColumn(), column, widths);
            }
        }
        distributeExtra(availableWidth, widths, columns);

        return computePositions(widths, tableX);
    }

    /**
     * Applies the same steps as computeColumnPositions to rows and heights.
     */
    private int[] computeRowPositions(int availableHeight, int tableY) {
        int[] heights = computeSizes(rows, heightSizer, true);
        for (Object child : children) {
            Control control = (Control) child;
            CellData layoutData = getLayoutData(control);

            int row = layoutData.getRowSpan();
            if (row > 1) {
                distributeSpan(heightSizer.measure(getControlSize(control)),
                  rows, layoutData.getRow(), row, heights);
            }
        }
        for (Object o : spannedChildren.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            TableGridLayout child = (TableGridLayout) entry.getKey();
            CellData layoutData = (CellData) entry.getValue();

            int row = layoutData.getRowSpan();
            if (row > 1) {
                distributeSpan(heightSizer.measure(child.cachedMinimumSize),
                  rows, layoutData.getRow(), row, heights);
            }
        }
        distributeExtra(availableHeight, heights, rows);
        return computePositions(heights, tableY);
    }

    /**
     * Widens the entries covered by the range from start to start + count so that their sum
     * reaches spanSize. The extra goes in equal shares to grow entries, or to fill entries only
     * when the span has no grow entry. Nothing changes when the span already fits or has no grow
     * or fill entry. For example, spanSize 121 over [30, 30, 30], with the first and third
     * growing, adds 15 to the first and 16 to the third, the last one taking the remainder.
     */
    private void distributeSpan(int spanSize, List entries, int start, int count, int[] sizes) {
        int numGrow = 0;
        int numFill = 0;
        int currentSpanSize = 0;
        int end = start + count;
        for (int i = start; i < end; i++) {
            GridEntry entry = (GridEntry) entries.get(i);
            StretchMode stretchValue = entry.getStretch();
            if (stretchValue == StretchMode.GROW) {
                numGrow++;
            } else if (stretchValue == StretchMode.FILL) {
                numFill++;
            }
            currentSpanSize += sizes[i];
        }
        int extraSize = spanSize - currentSpanSize;
        if (extraSize <= 0)
            return;
        if (numGrow == 0 && numFill == 0)
            return;
        int numVariable = numGrow > 0 ? numGrow : numFill;
        int remainingSpace = extraSize;
        int remainingVariable = numVariable;
        for (int i = start; i < end; i++) {
            GridEntry entry = (GridEntry) entries.get(i);
            StretchMode grabbed = entry.getStretch();
            // Skips fixed entries, and also fill entries whenever a grow entry shares the span.
            if (grabbed == StretchMode.FIXED || grabbed == StretchMode.FILL && numGrow > 0) {
                continue;
            }
            int space = extraSize / numVariable;
            remainingSpace -= space;
            if (--remainingVariable == 0) {
                // last expand gets the rounding error
                space += remainingSpace;
            }
            sizes[i] += space;
        }
    }

    /**
     * Takes the cell from the boundary positions and the control's own size from getControlSize. A
     * negative span is read as an explicit pixel size: a column span of -40 gives a width of 40
     * inside the first covered column only.
     */
    private void setControlBounds(Control control, int[] columnPositions, int[] rowPositions) {
        CellData layoutData = getLayoutData(control);

        Point defaultSize = getControlSize(control);
        int controlX = columnPositions[layoutData.getColumn()];
        int controlWidth;

        int controlColumnWidth;
        if (layoutData.getColumnSpan() < 0) {
            controlWidth = -layoutData.getColumnSpan();
            controlColumnWidth = columnPositions[layoutData.getColumn() + 1] - controlX;
        } else {
            controlWidth = defaultSize.x;
            controlColumnWidth = columnPositions[layoutData.getColumn() + layoutData.getColumnSpan()] - controlX;
        }
        int controlY = rowPositions[layoutData.getRow()];
        int controlHeight;

        int controlRowHeight;
        if (layoutData.getRowSpan() < 0) {
            controlHeight = -layoutData.getRowSpan();
            controlRowHeight = rowPositions[layoutData.getRow() + 1] - controlY;
        } else {
            controlHeight = defaultSize.y;
            controlRowHeight = rowPositions[layoutData.getRow() + layoutData.getRowSpan()] - controlY;
        }

        // getControlSize strips the insets, so they are added back to both the control and the
        // cell extent, and the origin moves left and up by the left and top insets, which puts the
        // inset area outside the cell. For example, insets of 2 on every side turn a 100 by 20
        // control at (10, 10) into 104 by 24 at (8, 8).
        Insets margins = LayoutUtil.getInset(control);
        int dx = margins.left + margins.right;
        int dy = margins.top + margins.bottom;

        controlWidth += dx;
        controlHeight += dy;
        controlColumnWidth += dx;
        controlRowHeight += dy;
        controlX -= margins.left;
        controlY -= margins.top;

        // place()'s four flags anchor the cell's top, left, bottom and right side in that order
        LayoutUtil.layoutControl(control, controlWidth, controlHeight, controlX, controlY,
          controlColumnWidth, controlRowHeight,
          layoutData.isVerticalGrab(), layoutData.isVerticalFill(),
          layoutData.isHorizontalGrab(), layoutData.isHorizontalFill());

        if (debug) {
            log.debug(" set bounds for " + DebugFlags.describe(control) + ": " + new Rectangle(controlX, controlY, controlColumnWidth, controlRowHeight));
        }
    }

    private static void installLayout(TableGridLayout layout, Composite composite) {
        // The check for an existing layout runs only when DebugFlags.debug is set; otherwise
        // setLayout replaces any layout already there.
        if (DebugFlags.debug) {
            if (composite.getLayout() != null) {
                throw new ObjectMissingException();
            }
        }
        composite.setLayout(new GridLayoutAdapter(layout));
    }

    /**
     * Throws ObjectMissingException naming the control when it has no layout data, which is how
     * unplaced children surface; layout data of any other type fails the cast.
     */
    @NotNull
    private static CellData getLayoutData(Control control) {
        Object layoutData = control.getLayoutData();
        if (layoutData == null) {
            throw new ObjectMissingException(DebugFlags.describe(control));
        }
        return (CellData) layoutData;
    }

    /**
     * Prefers the size stored through LayoutUtil and falls back to the CellData default size, then
     * subtracts the control's insets, clamped at 0. For example, a stored 100 by 30 with left 2,
     * right 3, and top and bottom 1 gives 95 by 28.
     */
    private static Point getControlSize(Control control) {
        Point result = LayoutUtil.getStoredPreferredSize(control);
        if (result == null) {
            result = getLayoutData(control).getDefaultSize();
        }

        Insets insets = LayoutUtil.getInset(control);
        result = new Point(
          Math.max(result.x - insets.left - insets.right, 0),
          Math.max(result.y - insets.top - insets.bottom, 0)
        );
        return result;
    }

    /**
     * Counts grow entries only, which is why fill entries get no leftover space.
     */
    private static int countGrowEntries(List entries) {
        int result = 0;
        for (Object entry1 : entries) {
            GridEntry entry = (GridEntry) entry1;
            if (entry.getStretch() == StretchMode.GROW) {
                result++;
            }
        }
        return result;
    }

    /**
     * Returns sizes.length + 1 boundaries, the last one being the far edge: sizes [10, 20]
     * starting at 5 give [5, 15, 35].
     */
    private static int[] computePositions(int[] sizes, int startPos) {
        int[] result = new int[sizes.length + 1];
        result[0] = startPos;
        for (int i = 1; i < result.length; i++) {
            result[i] = result[i - 1] + sizes[i - 1];
        }
        return result;
    }

    private static int sum(int[] array) {
        int result = 0;
        for (int anArray : array) {
            result += anArray;
        }
        return result;
    }

}
