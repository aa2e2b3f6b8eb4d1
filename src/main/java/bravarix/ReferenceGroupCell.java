/*
 * Handler built by buildCells for the collapsed refs label; it lists the grouped refs in the view
 * and reports itself as disabled.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class ReferenceGroupCell extends CommandHandler {

	final CollapsedRefsCell group;
	final AbstractGraphCell2 graph;
	
	ReferenceGroupCell(AbstractGraphCell2 graph, Object label, CollapsedRefsCell group) {
		super(label);
		this.graph = graph;
		this.group = group;
	}

	@Override
	public void handle(@NotNull CellRenderer2 view) {
		group.fillDetails(view);
	}
	
	@Override
	public boolean isEnabled() {
		return false;
	}
}
