/*
 * Paints one graph cell per row of a log table and produces its text form. measure must run before
 * any painting, because it rebuilds the graphics resources, color scheme and skip flags that
 * paintRows and paintCell read, and it empties the per-row offset cache. paintRows draws the lanes
 * across a batch of rows. paintCell draws a row's graph through its LabeledNode cache, then hands
 * the remaining width to the subclass's paintNode. drawLines builds the text form cell by cell,
 * and dispose drops the color scheme.
 */
package bravarix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractGraphCell extends RowColumn {
	/**
	 * Maps each painted row to the offset its OffsetCounter ended with; it is cleared on every
	 * measure, so entries from earlier passes never mix with the current one.
	 */
	private final Map layoutCache = new HashMap();
	private final CommitLabelLayout cellPainter;
	private final StyleProvider palette;
	private CachedGraphResources resources;
	private GraphColorProvider colorScheme;
	/**
	 * Both skip flags are read from GraphRowRenderer properties once per measure and stay fixed
	 * until the next measure.
	 */
	private boolean skipPainting;
	private boolean skipGraph;
	/**
	 * Width returned by the last paintLanes call; it keeps its old value when paintRows skips
	 * painting.
	 */
	private int graphWidth;

	protected abstract void paintNode(RefNode result, int x, int y, int width, int lineHeight, GC gc, Color foreground, Color background, Display display, PaintInfo laneDescription, LabelLayout laneState, Event event);

	@NotNull
	protected abstract GraphColorProvider createColorScheme();

	protected AbstractGraphCell(RefPairSource refPairSource, CommentProvider commentProvider, StyleProvider nodePainter) {
		this.cellPainter = new CommitLabelLayout(refPairSource, commentProvider);
		this.palette = nodePainter;
	}

	@Override
	protected int measure(@NotNull RowModel table, int lineCount, boolean sortAscending, GC gc, Display display, Event event) {
		// Resources are recreated for each measure pass so they match the display handed in at
		// that time.
		this.resources = new CachedGraphResources(GcState.of(display));
		this.layoutCache.clear();
		this.colorScheme = this.createColorScheme();
		this.skipPainting = GraphRowRenderer.skipDrawingTextProperty.getValue();
		this.skipGraph = GraphRowRenderer.skipDrawingGraphProperty.getValue();
		return -1;
	}

	@Override
	protected void paintRows(List before, int x, int y, int width, int height, boolean forPaint, boolean highlighted, Color foreground, Color background, GC gc, Event event) {
		// Lanes are painted only when there are rows and the call is a real paint; an empty list
		// or a non-paint call leaves graphWidth unchanged.
		if (!before.isEmpty() && forPaint) {
			this.graphWidth = GraphPainter.paintLanes(before, x, y, height, highlighted, gc, this.palette, new PaintInfo(highlighted, foreground, background, this.colorScheme, this.resources, event.display));
		}
	}

	protected void paintCell(RefNode result, @NotNull RowModel table, int lineCount, int x, int y, int width, int height, int lineHeight, boolean sortAscending, boolean highlighted, boolean selected, Color foreground, Color background, GC gc, Display display, Event event) {
		// The lane info takes the GC's current colors, not the foreground and background
		// parameters.
		PaintInfo laneInfo = new PaintInfo(x, y, selected, gc.getForeground(), gc.getBackground(), this.colorScheme, this.resources, event.display);
		LabeledNode cache = (LabeledNode) result.getCache();
		OffsetCounter offsets = new OffsetCounter();
		int offset = 0;
		// When the graph is skipped, offset stays 0, so the node text starts at x with the full
		// width.
		if (!this.skipGraph) {
			offset = cache.paint(lineHeight, highlighted, gc, this.cellPainter, laneInfo, true, true, offsets);
		}

		if (!this.skipPainting) {
			// Falls back to the cell foreground when the scheme gives no node color for this node.
			Color nodeColor = this.colorScheme.getNodeColor(cache, sortAscending);
			if (nodeColor == null) {
				nodeColor = foreground;
			}

			// The node is shifted right by the graph offset and narrowed by the same amount, e.g.
			// x=10, width=300, offset=40 gives x=50, width=260.
			this.paintNode(result, x + offset, y, width - offset, lineHeight, gc, nodeColor, background, display, laneInfo, this.cellPainter, event);
		}

		// Recorded even when both parts were skipped, in which case the counter holds whatever it
		// started with.
		this.layoutCache.put(result, offsets.getOffset());
	}

	@Override
	protected void dispose() {
		this.colorScheme = null;
	}

	protected void paintLines(@NotNull RefNode result, int lineCount, @NotNull CellRenderer2 lines, BooleanFlag cursorWasChanged) {
		this.drawLines(result, lineCount, lines, cursorWasChanged);
	}

	/**
	 * Each cell writes itself into lines, with two spaces between cells but none after the last,
	 * so cells a, b, c give "a  b  c". Any disabled cell clears the flag, and nothing in the loop
	 * sets it back to true.
	 */
	protected void drawLines(@NotNull RefNode result, int lineCount, @NotNull CellRenderer2 lines, @NotNull BooleanFlag cursorWasChanged) {
		LabeledNode cache = (LabeledNode) result.getCache();
		Iterator iterator = cache.buildCells(lineCount).iterator();

		while(iterator.hasNext()) {
			CommandHandler graphLine = (CommandHandler)iterator.next();
			graphLine.handle(lines);
			if (!graphLine.isEnabled()) {
				cursorWasChanged.set(false);
			}

			if (iterator.hasNext()) {
				lines.append("  ");
			}
		}

	}

	/**
	 * The control is stored on the shared label layout that paintCell passes to both the graph and
	 * paintNode.
	 */
	public void setControl(Control control) {
		this.cellPainter.control = control;
	}

	@Override
	protected void appendLink(@NotNull LinkSource row, int i, @NotNull CellRenderer2 noticeBuilder, BooleanFlag booleanFlag) {
		// The row must be a RefNode; any other LinkSource fails the cast.
		this.paintLines((RefNode) row, i, noticeBuilder, booleanFlag);
	}

	@Override
	protected void paintLink(LinkSource row, @NotNull RowModel table, int i, int i1, int i2, int i3, int i4, int i5, boolean b, boolean b1, boolean b2, Color color, Color color1, GC gc, Display display, Event event) {
		this.paintCell((RefNode) row, table, i, i1, i2, i3, i4, i5, b, b1, b2, color, color1, gc, display, event);
	}
}
