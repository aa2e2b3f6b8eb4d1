/*
 * Handler built by buildCells for a ref label; handling it writes the ref's details into the view.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class BranchNodeCell extends CommandHandler {

	final GraphElement node;
	final GitRef ref;
	final AbstractGraphCell2 graph;
	
	BranchNodeCell(AbstractGraphCell2 graph, Object label, GraphElement node, GitRef ref) {
		super(label);
		this.graph = graph;
		this.node = node;
		this.ref = ref;
	}

	@Override
	public void handle(@NotNull CellRenderer2 view) {
		ref.fillDetails(view);
	}
}
