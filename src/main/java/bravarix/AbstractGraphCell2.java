/*
 * Paints the reference labels of one graph row and keeps the painted cells so a position can later
 * be mapped back to them. paintRows turns the filtered ref entries into label cells and lays them
 * out left to right. Entries that overflow are folded into one collapsed group, and the tag and
 * head cells are added after that. When a style is given, the cells are stored into the list
 * obtained from refSource. buildCells later walks those stored cells to build command handlers for
 * a position.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractGraphCell2 extends LabeledNode {

	@NotNull
	private final RefListProvider refSource;
	/**
	 * Passed to refs.getEntries and refs.getHeadRef in paintRows; null until setFilter is called.
	 */
	private RefScope filter;
	
	protected abstract void paintContent(int indent, @NotNull RowStyle style, GC gc);

	protected AbstractGraphCell2(@NotNull Object label, @NotNull RefListProvider refSource) {
		super(label);
		this.refSource = refSource;
	}

	@Override
	public String toString() {
		return getText().toString();
	}
	
	public int paint(int x, boolean selected, GC gc, @NotNull RefSet refs, @NotNull RowStyle style, boolean reference, boolean even, @Nullable OffsetCounter counter) {
		return paintRows(x, selected, gc, refs, style, reference, even, counter);
	}

	/**
	 * Walks the stored cells and their children breadth-first. Each cell whose start..end
	 * positions include row yields a handler matching its type; other types are ignored. The list
	 * is reversed so the last visited match comes first. Returns an empty list when the provider
	 * has no list.
	 */
	public List buildCells(int row) {
		List<GraphElement> children = refSource.getRefs(false);
		if (children == null)
			return Collections.emptyList();
		List<CommandHandler> result = new ArrayList<>();
		List<GraphElement> nodes = new ArrayList<>(children);
		
		while (nodes.size() > 0) {
			GraphElement node = nodes.remove(0);
			nodes.addAll(node.getChildren());
			if (row >= node.getStartPos() && row <= node.getEndPos()) {
				if (node instanceof RefCell) {
					var ref0 = ((RefCell)node).getRef();
					result.add(new BranchNodeCell(this, ref0, node, ref0));
				} else if (node instanceof TriangleCell) {
					result.add(new HeadNodeCell(this, "HEAD", node));
				} else if (node instanceof TagCell) {
					var ref2 = ((TagCell)node).getTagRef();
					result.add(new TagNodeCell(this, ref2, ref2));
				} else if (node instanceof CollapsedRefsCell) {
					var refsCell = (CollapsedRefsCell)node;
					result.add(new ReferenceGroupCell(this, refsCell.getRefGroups(), refsCell));
				}
			}
		}

		Collections.reverse(result);
		return result;
	}
	
	public void setFilter(@NotNull RefScope filter) {
		this.filter = filter;
	}

	/**
	 * Returns the width used, measured from indent. The GC font is always restored; background,
	 * foreground and antialias are saved and restored only when a style is given.
	 */
	private int paintRows(int x, boolean selected, GC gc, @NotNull RefSet refs, @Nullable RowStyle style, boolean reference, boolean even, @Nullable OffsetCounter counter) {
		int lineHeight = getLineHeight();
		boolean fillStyle = style != null; 
		int depth = refs.getSize();
		int limit = refs.getLimit();
		Color background = fillStyle ? gc.getBackground() : null;
		Color foreground = fillStyle ? gc.getForeground() : null;
		Font font = gc.getFont();
		int antialias = fillStyle ? ScaleUtil.enableAntialias(gc) : gc.getAntialias();
		try {
			int indent = fillStyle ? style.indent : 0;
			int vrPadding =  fillStyle ? style.padding : 0;
			int y = indent;
			if (selected) {
				if (fillStyle) 
					paintContent(x, style, gc);
				// Example: x 2 and lineHeight 15 move y 42 past indent.
				y += (lineHeight + 1) * x + 10;
			}
			if (counter != null) 
				counter.reset(y);
			// Labels are built and drawn only when even is set; otherwise only the selection
			// offset counts.
			if (even) {
				gc.setLineWidth(1);
				gc.setFont(UiThread.getFonts().getSystemFont());
				Color color = fillStyle ? style.palette.colorFor(this, style.key) : null;
				boolean trianglePresent = false;
				int startY = y;
				boolean firstBranch = false;
				List<RefEntry> groupedRefs = new ArrayList<>();
				boolean split = false;
				List<RefEntry> refEntries = refs.getEntries(filter);
				List<GraphElement> cells = new ArrayList<>();
				for (RefEntry entry : refEntries) {
					List cellList = new ArrayList<>();
					boolean branchCell = false;
					if (entry.isSingle()) {
						GitRef ref =  entry.getSingleRef();
						if (ref.isLocal())
							branchCell = true;
						String label = entry.getLabel();
						// A local single ref labeled HEAD is not drawn as a label; the check
						// allows at most one, and it becomes a triangle after all other cells.
						if (isHeadRef(entry)) {
							Assertions.check(!trianglePresent);
							trianglePresent = true;
							continue;
						}
						if (ref.getKind() != null)
							cellList.add(new SingleLabelCell(ref, label, this, style, depth));
						else 
							cellList.add(new LabelPainter(ref, label, this, style, depth));
					} else if (entry.isDual()) {
						GitRef ref =  entry.getDualRef();
						if (ref.isLocal())
							branchCell = true;
						cellList.add(new DualLabelCell(ref, entry.getHeadLabel(), entry.getLeftIndex(), entry.getRightIndex(), this,  style, depth));
					} else if (entry.isBranch()) {
						cellList.add(new LabelPainter(entry.getBranchRef(), entry.getBranchLabel(), this, style, depth));
					} else {
						if (!entry.isCombined()) {
							throw new ActionException();
						}
						GitRef ref =  entry.getDualRef();
						if (ref.isLocal())
							branchCell = true;
						LabelPainter branchCell2 = new LabelPainter(entry.getBranchRef(), entry.getBranchLabel(), this, style, depth);
						DualLabelCell dualCell = new DualLabelCell(ref, entry.getHeadLabel(), null, null, this, style, depth);
						var ccell = new CombinedLabelCell(this, this, depth, branchCell2, dualCell);
						ccell.addChild(branchCell2);
						ccell.addChild(dualCell);
						cellList.add(ccell);
					}
					// A lone single ref that is the last entry, with nothing grouped yet, is drawn
					// instead of becoming a one-ref group.
					if (split && groupedRefs.isEmpty() && entry.getCount() == 1 && refEntries.get(refEntries.size() - 1) == entry) {
						split = false;
					}

					boolean singleCell = true;
					for (GraphElement cell : (List<GraphElement>)cellList) {
						// once the row overflows, only local refs get their own label; the rest are grouped
						if (!split || branchCell) {
							singleCell = false;
							if (firstBranch) {
								y++;
							} else {
								firstBranch = true;
							}
							int cellX = y + 1;
							cells.add(cell);
							// Each paint returns the right edge; adding 1 leaves a pixel before
							// the next cell, and cells after the first get one more.
							y = cell.paint(cellX, vrPadding, x, true, style, gc, reference) + 1;
						}
					}
					if (singleCell) {
						groupedRefs.add(entry);
					}

					// Width is checked after painting, so the entry that crosses limit is still
					// drawn and only later entries fold.
					split |= y - startY > limit;
				}
				// All grouped entries share one label showing their total ref count, placed after
				// the individual cells.
				if (groupedRefs.size() > 0) {
					int groupX = y + 1;
					var crefsCell = new CollapsedRefsCell(groupedRefs, groupX, color, fillStyle ? style.palette.borderColor() : null, style, this);
					cells.add(crefsCell);
					y = crefsCell.paint(groupX, vrPadding, x, true, style, gc, reference) + 1;
				}
				var tagref = refs.getHeadRef(filter);
				if (tagref != null) {
					var tagCell = new TagCell(this, tagref, depth);
					y++;
					y = tagCell.paint(y, vrPadding, x, true, style, gc, reference);
					cells.add(tagCell);
				}
				if (trianglePresent) {
					if (firstBranch) {
						y++;
					}
					var triangleCell = new TriangleCell(true, this);
					y = triangleCell.paint(y, vrPadding, x, true, style, gc, reference);
					cells.add(triangleCell);
				}
				// Cells are published only when a style is given. An empty row clears the list
				// from getRefs(false) so buildCells finds nothing stale; otherwise getRefs(true)
				// receives the new cells.
				if (fillStyle) {
					if (cells.isEmpty()) {
						List refSourceCells = refSource.getRefs(false);
						if (refSourceCells != null) {
							refSourceCells.clear();
						}
					} else {
						var refSourceCells = refSource.getRefs(true);
						CollectionUtil.setAll(refSourceCells, cells);
					}
				}
				// Five pixels of trailing space follow a non-empty row.
				if (cells.size() > 0) 
					y += 5;
			}
			return y - indent;	
		} finally {
			if (fillStyle) {
				gc.setBackground(background);
				gc.setForeground(foreground);
				ScaleUtil.restoreAntialias(gc, antialias);
			}
			gc.setFont(font);	
		}
	}

	/**
	 * True only for a single entry whose ref is non-null and local and whose label is exactly
	 * "HEAD".
	 */
	private static boolean isHeadRef(@NotNull RefEntry entry) {
		if (!entry.isSingle()) {
			return false;
		}
		GitRef ref = entry.getSingleRef();
		String label = entry.getLabel(); 
		return ref != null && ref.isLocal() && "HEAD".equals(label);
	}

}
