package bravarix;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * A visible FilteredTree text column whose cells are rendered as rich text; the cell text is the
 * rendered text and sorting uses the column's own compare.
 */
public abstract class SortableColumn implements ColumnSpec, RowComparator {
    private final String id;

    protected SortableColumn(@NotNull String id) {
        this.id = id;
    }

    protected abstract void renderCell(@NotNull Object value, @NotNull CellRenderer2 renderer);

    @Override
    public void onAttach(@NotNull FilteredTree viewer) {
    }

    @Override
    public void onDetach(@NotNull FilteredTree viewer) {
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * FilteredTree right-aligns the columns that answer true here; text cells stay left-aligned.
     */
    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public RowComparator getComparator() {
        return this;
    }

    @Override
    @NotNull
    public String getText(@NotNull Object element) {
        RichTextBuilder builder = new RichTextBuilder();
        renderCell(element, builder);
        return builder.getText();
    }

    @Override
    public void paint(@NotNull Object element, int width, @NotNull CellRenderer2 renderer) {
        renderCell(element, renderer);
    }

    @Override
    public void updateItem(@NotNull TableItem item, int colIndex, @NotNull Object element) {
        item.setText(colIndex, getText(element));
    }

    /**
     * FilteredTree turns off the table's own text drawing and hands each cell here (SWT.PaintItem).
     */
    @Override
    public void onMouseDown(@NotNull Event e, @NotNull Object element) {
        RichTextBuilder builder = new RichTextBuilder();
        renderCell(element, builder);
        TextLayout layout = new TextLayout(e.display);
        try {
            layout.setFont(e.gc.getFont());
            layout.setText(builder.getText());
            for (StyleRange range : builder.getStyleRanges((Control) e.widget))
                layout.setStyle(range, range.start, range.start + range.length - 1);
            layout.draw(e.gc, e.x + 2, e.y + (e.height - layout.getBounds().height) / 2);
        } finally {
            layout.dispose();
        }
    }

    @Override
    public void onMouseUp(@NotNull Event e, @NotNull Object element) {
    }
}
